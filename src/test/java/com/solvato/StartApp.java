/*
 * Each input step works on the element container fetched afresh, since an earlier step may have
 * changed the screen. The step's handling time is printed before AppHost.idle() runs. Bad steps
 * are not caught: an index with no element, or a value for the wrong kind of view, ends the run
 * with an exception. Afterwards describe gives each child of the container a summary that depends
 * on its type.
 */
package com.solvato;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: Robolectric hosts the launcher activity, as the manifest names it, on the
 * first screen of src/main/assets/bt_config.txt (or of the file given by -Dconfig=FILE), prints
 * each element on the screen and writes a screenshot to target/screen.png.
 * -Dinput="STEP;STEP" acts as the user first, a step at a time: N taps element N (its index in the
 * screen's elements), N=TEXT types TEXT into a text field, N=P moves a slider's thumb to P,
 * row:TEXT taps the table row titled TEXT, back presses Back. -Dlog=1 prints the app's log too.
 * Not a test: surefire runs it only when named, by `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        String config = System.getProperty("config");
        // The whole file is read as UTF-8 text; without -Dconfig the argument is null and the
        // shipped config is used.
        BT_activity_host activity = AppHost.start(config == null ? null : new String(Files.readAllBytes(Paths.get(config)), StandardCharsets.UTF_8));

        // With no -Dinput the split yields one empty step, which the check below skips; spaces
        // around a step are ignored.
        for(String step : System.getProperty("input", "").split(";")) {
            step = step.trim();
            if(step.isEmpty()) {
                continue;
            }
            long started = System.nanoTime();
            ViewGroup elements = AppHost.elements(activity);
            if(step.equals("back")) {
                activity.onBackPressed();
            } else if(step.startsWith("row:")) {
                AppHost.tapRow(activity, step.substring(4));
            } else {
                // The limit of 2 keeps any later '=' in the text, so "2=a=b" types a=b into
                // element 2.
                String[] parts = step.split("=", 2);
                // Index 3 gives tag 1003; a non-number throws NumberFormatException, and an index
                // with no element gives null, which fails below.
                View element = elements.findViewWithTag(1000 + Integer.parseInt(parts[0]));
                // A bare index taps the element; with a value, a SeekBar takes it as progress and
                // any other view is cast to EditText.
                if(parts.length == 1) {
                    element.performClick();
                } else if(element instanceof SeekBar) {
                    ((SeekBar) element).setProgress(Integer.parseInt(parts[1]));
                } else {
                    ((EditText) element).setText(parts[1]);
                }
            }
            // Nanoseconds are divided by 1,000,000 with integer division, so 2,500,000 ns prints 2
            // ms.
            System.out.println("input: " + step + " (the screen answered in " + (System.nanoTime() - started) / 1000000 + " ms)");
            AppHost.idle();
        }

        ViewGroup elements = AppHost.elements(activity);
        System.out.println("screen: " + AppHost.screenOn(activity));
        for(int i = 0; i < elements.getChildCount(); i++) {
            View v = elements.getChildAt(i);
            System.out.println("element: " + v.getClass().getSimpleName() + " tag " + v.getTag() + " at " + v.getLeft() + "," + v.getTop() + " size " + v.getWidth() + "x" + v.getHeight() + describe(v));
        }
        for(String alert : AppHost.alerts()) {
            System.out.println("alert: " + alert);
        }
        // Any value of -Dlog turns this on, not just 1.
        if(System.getProperty("log") != null) {
            for(ShadowLog.LogItem item : ShadowLog.getLogsForTag("solvato")) {
                System.out.println("log: " + item.msg);
            }
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Try-with-resources closes the file even if compress fails; the target directory must
        // already exist.
        try(FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }

    /**
     * Returns a suffix that starts with a space, or an empty string for any view type not listed.
     */
    private static String describe(View v) {
        // CompoundButton must come before TextView, since it is a TextView subclass and would
        // otherwise be summarised as text.
        if(v instanceof CompoundButton) {
            return " checked " + ((CompoundButton) v).isChecked();
        } else if(v instanceof TextView) {
            return " text \"" + ((TextView) v).getText() + "\"" + (v.isEnabled() ? "" : " read-only");
        } else if(v instanceof ImageView) {
            return ((ImageView) v).getDrawable() == null ? " no image" : " image " + ((ImageView) v).getDrawable().getIntrinsicWidth() + "x" + ((ImageView) v).getDrawable().getIntrinsicHeight();
        } else if(v instanceof SeekBar) {
            return " progress " + ((SeekBar) v).getProgress() + " of " + ((SeekBar) v).getMax();
        } else if(v instanceof WebView) {
            return " url " + shadowOf((WebView) v).getLastLoadedUrl();
        } else if(v instanceof MapView) {
            // With the MapView stub, this is the target and zoom of the last animateCamera call,
            // or 0,0 and 0 if it was never called.
            GoogleMap map = ((MapView) v).getMap();
            return " camera " + map.getCameraTarget().latitude + "," + map.getCameraTarget().longitude + " zoom " + map.getCameraZoom();
        } else if(v instanceof Cr_videoView) {
            return " video " + shadowOf((Cr_videoView) v).getVideoURIString() + " " + shadowOf((Cr_videoView) v).getVideoPath() + " playing " + ((Cr_videoView) v).isPlaying();
        } else if(v instanceof ListView) {
            StringBuilder rows = new StringBuilder(" rows");
            // Only rows currently present as children are listed, and each must hold a TextView
            // with the id titleView.
            for(int i = 0; i < ((ListView) v).getChildCount(); i++) {
                rows.append(" \"").append(((TextView) ((ListView) v).getChildAt(i).findViewById(R.id.titleView)).getText()).append("\"");
            }
            return rows.toString();
        }
        return "";
    }
}
