/*
 * Runnable that opens a URL through ACTION_VIEW, holding the context and URL until it runs.
 */
package com.tencent.ysdk.shell;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class OpenLinkAction implements Runnable {
    private final Context context;
    private final String url;

    public OpenLinkAction(Context context, String url) {
        this.context = context;
        this.url = url;
    }

    /**
     * A new task, since the context is the application's.
     */
    @Override
    public void run() {
        // If no app handles the URI, startActivity throws ActivityNotFoundException to whoever
        // calls run.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
