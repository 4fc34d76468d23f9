/*
 * Turns a colour string into an ARGB int: "clear" in any case gives transparent, and anything else
 * goes to Color.parseColor, which throws on text it can't parse.
 */
package com.solvato;

import android.graphics.Color;

/**
 * Reads the colours of a screen's JSON: "#RRGGBB", "#AARRGGBB", or "clear" for transparent.
 */
public class BT_color {

    public static int getColorFromHexString(String theHexString) {
        if(theHexString.equalsIgnoreCase("clear")) {
            return Color.TRANSPARENT;
        }
        return Color.parseColor(theHexString);
    }
}
