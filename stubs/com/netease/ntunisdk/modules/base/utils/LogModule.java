/*
 * Stand-in for the host SDK's module API, which can't be had here: its log over android.util.Log.
 */
package com.netease.ntunisdk.modules.base.utils;

import android.util.Log;

public class LogModule {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
