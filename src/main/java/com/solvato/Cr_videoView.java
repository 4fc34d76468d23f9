/*
 * A VideoView always measured at videoWidth by videoHeight, whatever the parent offers; both start
 * at 0, so they must be set before layout or the view is empty.
 */
package com.solvato;

import android.content.Context;
import android.widget.VideoView;

/**
 * A VideoView that measures itself to the size its screen element gives it.
 */
public class Cr_videoView extends VideoView {

    public int videoWidth = 0;
    public int videoHeight = 0;

    public Cr_videoView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(videoWidth, videoHeight);
    }
}
