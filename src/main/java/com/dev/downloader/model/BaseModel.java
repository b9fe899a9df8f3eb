/*
 * Plain public fields carry one job's settings, with defaults for client name, thread count,
 * timeouts, callback interval and retries. GroupTask, DownFile and DownloadClient read the fields
 * directly, and nothing here validates them.
 */
package com.dev.downloader.model;

/**
 * A job's parameters, as the library's caller passes them.
 */
public class BaseModel {
    public String projectid;
    /**
     * DownFile.isListType and isPatchType compare against this, and GroupTask passes whether it is
     * List to its speed monitor.
     */
    public Type type = Type.Patch;
    /**
     * Key for DownloadClient's cache. Jobs with the same value share one OkHttpClient, and so
     * share the timeouts of whichever job created it.
     */
    public String client = "default";
    /**
     * May be null. GroupTask then gives its speed monitor no PCDN config.
     */
    public ConfigModel3 config;

    public int threadnum = 3;
    public int downloadid;
    public boolean wifionly;
    public boolean oversea;
    public boolean isrenew;
    public boolean logopen;
    public String configurl;
    public int networkTimeout = 10000;  // ms
    public int connectTimeout = 10000;  // ms
    public int readTimeout = 10000;     // ms
    public int dnsTimeout = 5000;       // ms
    public int priority;
    public String rootpath;
    public String rooturi;
    public int callbackInterval = 1000;
    public int retry = 3;
    public boolean rammode;
    public long ramlimit;
    public String env;
    public boolean needrefresh;
    public boolean callbackFinishFilter;
    public int callbackFinishInterval;
    public int callbackFinishCount;
    public boolean mergemode;
    public long mergespace;
    public int mergemax;
    public boolean mergefile;
    public long mergefileblock;
    public boolean appendmode;
    public String acceptEncodingTypeRaw;
    public int netlimit;    // smallest positive limit seen, B/s
    public boolean pcdn;

    public enum Type {
        List("list"),
        Patch("patch");

        public final String value;

        Type(String value) {
            this.value = value;
        }
    }
}
