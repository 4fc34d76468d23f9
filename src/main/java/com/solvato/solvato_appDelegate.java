/*
 * Loads assets/bt_config.txt into rootApp when the process starts and keeps the Application in a
 * static field for code that has no Context.
 */
package com.solvato;

import android.app.Application;

import java.io.InputStream;
import java.util.Scanner;

/**
 * The app's Application: loads the screens of assets/bt_config.txt into rootApp.
 */
public class solvato_appDelegate extends Application {

    private static solvato_appDelegate application = null;
    public static BT_app rootApp = null;

    public static solvato_appDelegate getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        try(InputStream in = getAssets().open("bt_config.txt"); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next() return the whole stream as one token.
            rootApp = new BT_app(scanner.useDelimiter("\\A").next());
        } catch (Exception e) {
            // A missing or unparseable config is only logged, and rootApp stays null.
            BT_debugger.showIt("solvato_appDelegate: EXCEPTION reading bt_config.txt " + e.toString());
        }
    }
}
