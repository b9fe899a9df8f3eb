/*
 * Nested switch groups for HTTP/3 and PCDN. Each is created with everything off, so callers can
 * read them without null checks.
 */
package com.dev.downloader.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The remote config's switches, as the library's caller sets them.
 */
public class ConfigModel3 {
    public Http3 http3 = new Http3();
    public PCDN pcdn = new PCDN();

    public static class Http3 {
        public boolean enable;
    }

    public static class PCDN {
        public boolean enable;
        public long limit;              // smallest file size for PCDN
        public long speedThreshold;     // B/s below which a window is slow
        public int sampleTime;          // slow windows allowed before PCDN is closed
        /**
         * Starts empty rather than null.
         */
        public List<String> versionBlacklist = new ArrayList<>();
    }
}
