/*
 * Logs each message at info level under the tag "solvato".
 */
package com.solvato;

import android.util.Log;

/**
 * Writes the app's debug lines to the Android log.
 */
public class BT_debugger {

    public static void showIt(String theMessage) {
        Log.i("solvato", theMessage);
    }
}
