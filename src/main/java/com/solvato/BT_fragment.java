/*
 * Base fragment for every screen: it carries the screen's BT_item, puts up a progress dialog as
 * soon as it is created, shows OK-only alerts, and opens other screens through the
 * BT_activity_host that holds it.
 */
package com.solvato;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;

/**
 * The base of the app's screens: the screen's item, alerts, the progress shown while the screen
 * is created, and opening other screens.
 */
public class BT_fragment extends Fragment {

    /**
     * The runtime class's simple name, so log lines name the subclass, not BT_fragment.
     */
    public String fragmentName = getClass().getSimpleName();
    public BT_item screenData = null;
    private ProgressDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog stays up until hideProgress runs, so a subclass must call it once its screen
        // is ready.
        progressDialog = ProgressDialog.show(getActivity(), "", "Loading...", true);
    }

    public void hideProgress() {
        // Clearing the field makes later calls do nothing.
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showAlert(String theTitle, String theMessage) {
        new AlertDialog.Builder(getActivity()).setTitle(theTitle).setMessage(theMessage).setPositiveButton(android.R.string.ok, null).show();
    }

    public void loadScreenObject(BT_item parentItem, BT_item theScreen) {
        // The screen opens through the host activity, so this fragment must sit in a
        // BT_activity_host or the cast fails.
        BT_debugger.showIt(fragmentName + ":loadScreenObject itemId: \"" + theScreen.getItemId() + "\"");
        ((BT_activity_host) getActivity()).showScreen(theScreen);
    }

    /**
     * True for an http or https page; false for other schemes and for documents a web view can't
     * show.
     */
    public boolean canLoadDocumentInWebView(String theUrl) {
        Uri uri = Uri.parse(theUrl);
        String scheme = uri.getScheme();
        if(scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))) {
            return false;
        }
        String path = uri.getPath();
        String[] documents = {".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".zip", ".mp3", ".mp4", ".m4a", ".m4v", ".mov", ".wav"};
        for(String extension : documents) {
            // Compared in lower case, so "file.PDF" counts as a document; the query is not part of
            // the path, so "page.html?x=1" passes.
            if(path != null && path.toLowerCase().endsWith(extension)) {
                return false;
            }
        }
        return true;
    }
}
