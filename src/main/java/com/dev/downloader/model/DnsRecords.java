/*
 * Stores, for the whole process, the latest DNS answer per host, keeping system look-ups and
 * HTTPDNS apart, each with its look-up time. DownloadClient's resolver feeds the local map. A
 * report can take getAllHosts and read both records for each host. A later result for a host
 * replaces the earlier one.
 */
package com.dev.downloader.model;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DNS results per host: local look-ups and HTTPDNS.
 */
public class DnsRecords {
    private static final Map<String, DnsRecordInfo> LOCAL = new ConcurrentHashMap<>();
    private static final Map<String, DnsRecordInfo> HTTP_DNS = new ConcurrentHashMap<>();

    public static class DnsRecordInfo {
        public final List<String> ips;
        public final long time;     // ms

        public DnsRecordInfo(List<String> ips, long time) {
            this.ips = ips;
            this.time = time;
        }
    }

    /**
     * Addresses become their text form, so local records hold strings like the HTTPDNS ones. An
     * empty list is stored as an empty record.
     */
    public static void putLocal(String host, List<InetAddress> addresses, long time) {
        List<String> ips = new ArrayList<>();
        for (InetAddress address : addresses) {
            ips.add(address.getHostAddress());
        }
        LOCAL.put(host, new DnsRecordInfo(ips, time));
    }

    public static void putHttpDns(String host, List<String> ips, long time) {
        HTTP_DNS.put(host, new DnsRecordInfo(ips, time));
    }

    /**
     * A copy: the caller may clear it.
     */
    public static Set<String> getAllHosts() {
        // The union of both maps' keys, so a host resolved both ways appears once.
        Set<String> hosts = new HashSet<>(LOCAL.keySet());
        hosts.addAll(HTTP_DNS.keySet());
        return hosts;
    }

    public static DnsRecordInfo getLocal(String host) {
        // Returns null when the host was never resolved this way.
        return LOCAL.get(host);
    }

    public static DnsRecordInfo getHttpDns(String host) {
        return HTTP_DNS.get(host);
    }
}
