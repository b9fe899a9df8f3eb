/*
 * Makes sure an action runs on the main thread.
 */
package com.tencent.ysdk.shell;

import android.os.Handler;
import android.os.Looper;

public class ActionDispatcher {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Runs the action on the main thread.
     */
    public static void dispatch(Runnable action) {
        // On the main thread the action runs inline and finishes before dispatch returns. From
        // other threads it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            MAIN.post(action);
        }
    }
}
