/*
 * Holds the application context that ClientLogReporter reads. It is null until init runs.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import android.content.Context;

public class HookManager {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
