/*
 * Thin wrappers over android.util.Log, with one static switch.
 */
package com.dev.downloader.utils;

import android.util.Log;

public class LogUtil {
    /**
     * The library's debug log switch: info lines are printed only when it is on.
     */
    public static boolean debug = false;
    public static boolean pcdnLogOpen = false;

    public static void i(String tag, String msg) {
        if (debug) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        // Warnings and errors print whether or not debug is on.
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
