/*
 * Process-wide switches, plus per-client options for a network speed limit, a cache flag and log
 * throttling. A client has options only after setOptions. Until then the getters report no limit
 * and cache "0", and the log check returns false.
 */
package com.dev.downloader.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Options per client: "default", "append" or a job's own client.
 */
public class GlobalOptions {
    public static Mode mode = Mode.Normal;
    public static boolean kasEnable;

    private static final Map<String, Options> OPTIONS = new ConcurrentHashMap<>();

    private static class Options {
        int netLimit;
        boolean cache;
        long lastLogTime;
    }

    /**
     * @param netLimit B/s, 0 for no limit
     */
    public static void setOptions(String client, int netLimit, boolean cache) {
        // Reuses the client's existing entry, so lastLogTime survives a change of limit.
        Options options = OPTIONS.computeIfAbsent(client, key -> new Options());
        options.netLimit = netLimit;
        options.cache = cache;
    }

    public static int getNetLimit(String client) {
        Options options = OPTIONS.get(client);
        return null == options ? 0 : options.netLimit;
    }

    public static String cache2String(String client) {
        Options options = OPTIONS.get(client);
        // Returns "1" only when options exist and cache is on.
        return null != options && options.cache ? "1" : "0";
    }

    /**
     * At most about once a second per client.
     */
    public static boolean shouldPrintNetLimitLog(String client) {
        Options options = OPTIONS.get(client);
        long now = System.currentTimeMillis();
        // Example: with the last log at 10 000 ms, a call at 10 600 gets false. A call at 11 000
        // gets true and moves the mark to 11 000.
        if (null == options || now - options.lastLogTime < 1000) {
            return false;
        }
        options.lastLogTime = now;
        return true;
    }

    public enum Mode {
        Normal("normal"),
        Low("low");

        public final String value;

        Mode(String value) {
            this.value = value;
        }
    }
}
