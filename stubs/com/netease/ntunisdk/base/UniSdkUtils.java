/*
 * Stand-in for the UniSDK base library, which can't be had here: its log over android.util.Log.
 */
package com.netease.ntunisdk.base;

import android.util.Log;

public class UniSdkUtils {
    public static boolean isDebug = false;

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
