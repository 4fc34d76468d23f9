/*
 * Keeps images as PNG files in the app's files folder under caller-chosen names and reads them
 * back as drawables; it also finds drawable resources and assets by name. Every path resolves
 * through the application held by solvato_appDelegate, so it works only once that has been
 * created.
 */
package com.solvato;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The app's files: the cache is the app's files folder; drawables and assets come from the app.
 */
public class BT_fileManager {

    private static File cachedFile(String fileName) {
        return new File(solvato_appDelegate.getApplication().getFilesDir(), fileName);
    }

    public static void saveImageToCache(Bitmap theImage, String fileName) {
        // Any failure, including opening the file, is logged and swallowed, not thrown.
        try(FileOutputStream out = new FileOutputStream(cachedFile(fileName))) {
            // PNG is lossless, so compress ignores the quality value 100.
            theImage.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            BT_debugger.showIt("BT_fileManager: saveImageToCache EXCEPTION " + e.toString());
        }
    }

    public static boolean doesCachedFileExist(String fileName) {
        return cachedFile(fileName).isFile();
    }

    public static Drawable getDrawableFromCache(String fileName) {
        return Drawable.createFromPath(cachedFile(fileName).getPath());
    }

    /**
     * The app's drawable resource of that name without its extension, or null.
     */
    public static Drawable getDrawableByName(String fileName) {
        Context context = solvato_appDelegate.getApplication();
        // Only the last extension is stripped, since resource names carry none: "icon.big.png"
        // becomes "icon.big".
        String name = fileName.contains(".") ? fileName.substring(0, fileName.lastIndexOf('.')) : fileName;
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        // getIdentifier returns 0 when no drawable has that name.
        return (id == 0) ? null : context.getResources().getDrawable(id, null);
    }

    public static boolean doesProjectAssetExist(String folder, String fileName) {
        try {
            return Arrays.asList(solvato_appDelegate.getApplication().getAssets().list(folder)).contains(fileName);
        } catch (Exception e) {
            return false;
        }
    }
}
