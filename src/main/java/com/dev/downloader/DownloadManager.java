/*
 * Holds the application context for the library's static helpers. init must run before any of them
 * reads it, or getContext returns null.
 */
package com.dev.downloader;

import android.content.Context;

import com.dev.downloader.utils.LogUtil;

public class DownloadManager {
    private static Context context;

    /**
     * Called once by the library's caller at start; SpUtil and UniBaseUtil read this context.
     */
    public static void init(Context ctx) {
        // The application context is kept rather than the one passed in, so a passed Activity is
        // not held.
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean debugOpen() {
        return LogUtil.debug;
    }
}
