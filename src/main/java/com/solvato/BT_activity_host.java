/*
 * Shows each screen as a fragment filling the activity's content: onCreate opens the first screen
 * of rootApp, showScreen replaces the current screen, and onBackPressed pops back to the screen
 * before.
 */
package com.solvato;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * The launcher activity: shows the first screen of bt_config.txt, and each screen opened from it
 * on the back stack, so Back returns to the screen before.
 */
public class BT_activity_host extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its fragments back from the fragment manager, so the first
        // screen is added only on a fresh start, not stacked twice.
        if(savedInstanceState == null) {
            showScreen(solvato_appDelegate.rootApp.getScreens().get(0));
        }
    }

    public void showScreen(BT_item theScreen) {
        CR_ultimateDroidCreator screen = new CR_ultimateDroidCreator();
        screen.screenData = theScreen;

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(android.R.id.content, screen);
        // The first screen goes in without a back-stack entry, so Back from it closes the activity
        // instead of leaving an empty screen.
        if(fragmentManager.findFragmentById(android.R.id.content) != null) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    // Back returns to the screen before; the host's own Back may only close the activity.
    @Override
    public void onBackPressed() {
        if(!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
