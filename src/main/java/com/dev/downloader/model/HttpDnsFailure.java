/*
 * Singleton buffer of HTTPDNS failures, kept as "host:reason" strings and handed over in one
 * batch.
 */
package com.dev.downloader.model;

import org.json.JSONArray;

/**
 * HTTPDNS failures recorded since the last report.
 */
public class HttpDnsFailure {
    private static final HttpDnsFailure INSTANCE = new HttpDnsFailure();
    private JSONArray failures = new JSONArray();

    public static HttpDnsFailure getInstance() {
        return INSTANCE;
    }

    public synchronized void add(String host, String reason) {
        failures.put(host + ":" + reason);
    }

    /**
     * @return null when none was recorded
     */
    public synchronized JSONArray getAllAndDel() {
        if (0 == failures.length()) {
            return null;
        }
        // The whole array is handed out and a fresh one takes its place. Each failure is therefore
        // returned once, and later adds don't change the returned batch.
        JSONArray ret = failures;
        failures = new JSONArray();
        return ret;
    }
}
