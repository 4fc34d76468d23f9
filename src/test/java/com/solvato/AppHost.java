/*
 * Test helper that runs the real app under Robolectric: start loads a test config into rootApp and
 * builds the launcher activity, idle lets queued and background work finish, and the rest read the
 * element container, the alerts and the itemId of the screen on show, or tap a table row. Tests
 * call idle after each action before they assert.
 */
package com.solvato;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ContentHandler;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the launcher activity on the screens of a bt_config.txt, as the app's start does.
 */
public class AppHost {

    /**
     * Starts the app on the screens of configJSON (null keeps the shipped bt_config.txt).
     */
    public static BT_activity_host start(String configJSON) throws Exception {
        // URLConnection accepts a factory only once per JVM and throws an Error after that, so
        // later starts in the same run keep the first factory.
        try {
            // On Android, URLConnection.getContent gives an image as a stream, as the app expects;
            // the JVM under Robolectric has desktop image handlers instead, so the host is made to
            // answer as Android does.
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws java.io.IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySet) {
            // set once for the whole run
        }
        // With null, rootApp keeps what the application's onCreate, or an earlier start, left in
        // it.
        if(configJSON != null) {
            solvato_appDelegate.rootApp = new BT_app(configJSON);
        }
        // setup runs the activity through create, start and resume, so the first screen's
        // transaction is committed before idle runs the queue.
        BT_activity_host activity = Robolectric.buildActivity(BT_activity_host.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Runs what the main thread has queued, after waiting, as a user would, for the screen's work
     * on other threads (sending a form) to end.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Polls every 10 ms until no thread named sendDataAndImagesToURL is alive; the name must
        // match the one the screen gives its sending thread.
        while(Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().equals("sendDataAndImagesToURL"))) {
            LockSupport.parkNanos(10_000_000);
        }
        // The second idle runs what the finished thread posted back to the main thread, such as
        // its alert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The container of the screen on show, whose children are the screen's elements.
     */
    public static ViewGroup elements(BT_activity_host activity) {
        return activity.findViewById(R.id.scrollContainer);
    }

    /**
     * The alerts shown so far, in order, as "title / message".
     */
    public static List<String> alerts() {
        List<String> alerts = new ArrayList<String>();
        for(Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is itself an AlertDialog, so it is excluded to keep the loading
            // dialog out of the list.
            if(dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                alerts.add(shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage());
            }
        }
        return alerts;
    }

    /**
     * The itemId of the screen on show.
     */
    public static String screenOn(BT_activity_host activity) {
        return ((BT_fragment) activity.getFragmentManager().findFragmentById(android.R.id.content)).screenData.getItemId();
    }

    /**
     * Taps the row of the screen's table titled title, as a user would.
     */
    public static void tapRow(BT_activity_host activity, String title) {
        ListView table = null;
        for(int i = 0; table == null; i++) {
            if(elements(activity).getChildAt(i) instanceof ListView) {
                table = (ListView) elements(activity).getChildAt(i);
            }
        }
        for(int i = 0; i < table.getChildCount(); i++) {
            // Only rows the ListView has laid out as children are searched, so a row scrolled out
            // of view is not found.
            TextView row = table.getChildAt(i).findViewById(R.id.titleView);
            if(row.getText().toString().equals(title)) {
                table.performItemClick(table.getChildAt(i), i, table.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }
}
