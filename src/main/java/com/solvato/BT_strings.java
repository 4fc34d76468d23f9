/*
 * Static helpers for the screens: a lenient property read from an item's JSON, a write to the
 * default shared preferences, and a stable cache file name derived from a URL.
 */
package com.solvato;

import android.preference.PreferenceManager;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

/**
 * Reads values from an item's JSON, writes the app's preferences and names cached files.
 */
public class BT_strings {

    /**
     * The value's text when it is a non-empty string, number or boolean, else the default, so a
     * JSON array or object under that name gives the default.
     */
    public static String getJsonPropertyValue(JSONObject theJsonObject, String name, String defaultValue) {
        Object value = (theJsonObject == null) ? null : theJsonObject.opt(name);
        // Only scalars count: a JSON null, array or object, or an empty string, gives the default;
        // 12 gives "12" and true gives "true".
        if((value instanceof String || value instanceof Number || value instanceof Boolean) && value.toString().length() > 0) {
            return value.toString();
        }
        return defaultValue;
    }

    public static void setPrefString(String name, String value) {
        // apply writes to disk in the background, but a read straight after already sees the new
        // value.
        PreferenceManager.getDefaultSharedPreferences(solvato_appDelegate.getApplication()).edit().putString(name, value).apply();
    }

    /**
     * One file name per URL, the same each time: the MD5 of the URL in hex.
     */
    public static String getSaveAsFileNameFromURL(String theURL) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(theURL.getBytes(StandardCharsets.UTF_8));
            // %032x pads with leading zeros, so a digest whose top byte is 0 still gives 32 hex
            // digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
