/*
 * Counts, per host, how many responses ended and how many body bytes they carried. It writes
 * either figure into a JSON object keyed by host. Every method synchronizes on the instance, so
 * OkEventListener can add from network threads while a report reads.
 */
package com.dev.downloader.model;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * File counts and bytes per CDN host.
 */
public class CdnStatistics {
    private final Map<String, long[]> hosts = new HashMap<>();    // host -> {files, bytes}

    /**
     * The first sighting of a host creates a zeroed pair. For example, add("h", 100) then add("h",
     * 50) leaves {2, 150}.
     */
    public synchronized void add(String host, long bytes) {
        long[] stat = hosts.get(host);
        if (null == stat) {
            stat = new long[2];
            hosts.put(host, stat);
        }
        stat[0]++;
        stat[1] += bytes;
    }

    public synchronized void getCountIntoJson(JSONObject json) throws JSONException {
        for (Map.Entry<String, long[]> entry : hosts.entrySet()) {
            // putOpt overwrites an existing key, so a JSON object that is filled twice keeps the
            // last value for each host.
            json.putOpt(entry.getKey(), entry.getValue()[0]);
        }
    }

    public synchronized void getSizeIntoJson(JSONObject json) throws JSONException {
        for (Map.Entry<String, long[]> entry : hosts.entrySet()) {
            json.putOpt(entry.getKey(), entry.getValue()[1]);
        }
    }
}
