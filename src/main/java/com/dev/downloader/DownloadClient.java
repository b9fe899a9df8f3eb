/*
 * Builds one OkHttpClient per client name and caches it, so jobs that name the same client share
 * one client and its settings. Each client takes its timeouts from the first BaseModel that asked
 * for it. It reports events to the shared OkEventListener and records every system DNS look-up in
 * DnsRecords with its duration. Requests tagged with an ItemTask are handed to XyVodPlugin.
 */
package com.dev.downloader;

import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.DnsRecords;
import com.dev.downloader.model.OkEventListener;
import com.dev.downloader.plugin.XyVodPlugin;
import com.dev.downloader.task.ItemTask;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;
import okhttp3.OkHttpClient;

/**
 * One OkHttpClient per BaseModel.client, kept and reused.
 */
public class DownloadClient {
    /**
     * Keyed by BaseModel.client. Nothing here removes an entry, so the timeouts of the first model
     * seen for a name stay in force.
     */
    private static final Map<String, OkHttpClient> CLIENTS = new ConcurrentHashMap<>();

    public static OkHttpClient getClient(BaseModel base) {
        // computeIfAbsent builds at most once per key, even under concurrent calls. A later model
        // with other timeouts but the same client name gets the existing client unchanged.
        return CLIENTS.computeIfAbsent(base.client, client -> new OkHttpClient.Builder()
                .connectTimeout(base.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(base.readTimeout, TimeUnit.MILLISECONDS)
                .eventListener(OkEventListener.getInstance())
                .dns(host -> {
                    // 本地dns, recorded for the report
                    long start = System.currentTimeMillis();
                    List<InetAddress> addresses = Dns.SYSTEM.lookup(host);
                    // The measured time covers only the system look-up. A failing look-up throws
                    // before anything is recorded.
                    DnsRecords.putLocal(host, addresses, System.currentTimeMillis() - start);
                    return addresses;
                })
                .addInterceptor(chain -> {
                    // Requests tagged with their ItemTask may go through PCDN.
                    ItemTask task = chain.request().tag(ItemTask.class);
                    // Untagged requests go straight through, so only ItemTask traffic reaches the
                    // plugin.
                    return null == task ? chain.proceed(chain.request())
                            : XyVodPlugin.getInstance().intercept(chain, task.downFile);
                })
                .build());
    }
}
