/*
 * Posts a JSON event to one of two configured upload addresses on a new thread, so the caller
 * returns at once. PILConstant decides whether to send and where. HookManager supplies the package
 * name, so HookManager.init must have run.
 */
package com.netease.ntunisdk.modules.personalinfolist;

import com.netease.ntunisdk.modules.base.utils.LogModule;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 日志上报
 */
public class ClientLogReporter {
    private static final String TAG = "UNISDK ClientLogReporter";

    /**
     * POSTs the event, off the main thread, to the domestic or oversea URL, with the app's package
     * name; nothing is sent when reporting is off.
     */
    public static void reportDirectly(final String json) {
        if (!PILConstant.isReport) {
            return;
        }
        // The address is chosen at call time, before the thread starts, so a later change of
        // isOversea doesn't affect this post.
        final String url = PILConstant.isOversea ? PILConstant.UPLOAD_URL_OVERSEA : PILConstant.UPLOAD_URL;
        new Thread(() -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The package name is read on the worker thread.
                conn.setRequestProperty("X-Package-Name", HookManager.getContext().getPackageName());
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(json.getBytes(StandardCharsets.UTF_8));
                }
                // Reading the response code waits for the server's reply. A failure at any step is
                // only logged.
                LogModule.d(TAG, "reportDirectly: " + conn.getResponseCode());
                conn.disconnect();
            } catch (Exception e) {
                LogModule.e(TAG, "reportDirectly: " + e);
            }
        }).start();
    }
}
