/*
 * One shared instance with no state. Only its presence as a request tag matters.
 */
package com.dev.downloader.model;

/**
 * Tags the requests that XyVodPlugin rewrote.
 */
public class PcdnTag {
    private static final PcdnTag INSTANCE = new PcdnTag();

    public static PcdnTag getInstance() {
        return INSTANCE;
    }
}
