/*
 * Singleton OkHttp event listener shared by every DownloadClient client. It times each connection
 * from connectStart to connectEnd. When the call carries an ItemTask whose report's orbit_id is
 * registered, it stores that cost per host. It also adds each finished response body's bytes to
 * the report's CdnStatistics. register creates a group's host map, get copies it to JSON, and
 * unregister drops it.
 */
package com.dev.downloader.model;

import com.dev.downloader.task.ItemTask;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

import org.json.JSONObject;

/**
 * DownloadClient's event listener: connect costs per registered orbit_id, and the CDN bytes of
 * each task's report.
 */
public class OkEventListener extends EventListener {
    private static final OkEventListener INSTANCE = new OkEventListener();

    /**
     * orbit_id maps to host, which maps to the last connect cost in ms. A later connection to the
     * same host overwrites the value.
     */
    private final Map<String, Map<String, Long>> costs = new ConcurrentHashMap<>();
    /**
     * Call maps to connect start time. The entry is removed on connectEnd or connectFailed.
     */
    private final Map<Call, Long> connectStarts = new ConcurrentHashMap<>();

    public static OkEventListener getInstance() {
        return INSTANCE;
    }

    public void register(String orbitId) {
        // Registering again replaces the map, dropping the costs collected so far.
        costs.put(orbitId, new ConcurrentHashMap<>());
    }

    public void unregister(String orbitId) {
        costs.remove(orbitId);
    }

    /**
     * @return host -> connect cost in ms, or null when orbitId is not registered
     */
    public JSONObject get(String orbitId) {
        Map<String, Long> map = costs.get(orbitId);
        return null == map ? null : new JSONObject(map);
    }

    private static ReportInfo reportOf(Call call) {
        ItemTask task = call.request().tag(ItemTask.class);
        // Untagged calls, and tasks that have no report yet, give null and are not counted.
        return null == task ? null : task.groupReport;
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        connectStarts.put(call, System.currentTimeMillis());
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        // The entry is removed even when nothing gets recorded, so it does not linger for
        // unregistered groups.
        Long start = connectStarts.remove(call);
        ReportInfo report = reportOf(call);
        Map<String, Long> map = null == report ? null : costs.get(report.orbit_id);
        if (null != start && null != map) {
            // Example: a start at 1 000 ms and an end at 1 180 ms record 180 for the request's
            // host.
            map.put(call.request().url().host(), System.currentTimeMillis() - start);
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        connectStarts.remove(call);
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        ReportInfo report = reportOf(call);
        if (null != report) {
            // Each finished body counts as one file plus its byte count under the request's host.
            report.cdnStatistics.add(call.request().url().host(), byteCount);
        }
    }
}
