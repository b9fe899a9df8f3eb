/*
 * Shared lookup of channel targets, plus small number and URL helpers.
 */
package com.dev.downloader.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Untitles {
    /**
     * host -> channel target, as the remote config gives them.
     */
    public static final Map<String, String> channelTargets = new ConcurrentHashMap<>();

    public static String getChannelTarget(String host) {
        return channelTargets.get(host);
    }

    /**
     * Rounded to two decimals.
     */
    public static double get2(float value) {
        // Example: 3.14159 becomes 314, then 3.14. The multiplication is done in float.
        return Math.round(value * 100) / 100.0;
    }

    /**
     * The oversea form of a URL has "os." before its host.
     */
    public static String getUrl(boolean oversea, String url) {
        return oversea ? url.replaceFirst("://", "://os.") : url;
    }
}
