/*
 * A process-wide singleton that holds the application context; getContext returns null until init
 * has run.
 */
package com.tencent.ysdk.shell.framework;

import android.content.Context;

public class Framework {
    private static final Framework INSTANCE = new Framework();
    private Context context;

    public static Framework getInstance() {
        return INSTANCE;
    }

    /**
     * Called by the SDK's start.
     */
    public void init(Context context) {
        // Storing the application context, rather than the passed one, means a passed Activity is
        // not retained.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
