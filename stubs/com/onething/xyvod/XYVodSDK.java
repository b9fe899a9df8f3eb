/*
 * Stand-in for the XYVod PCDN (peer-to-peer CDN) SDK, which can't be had here. INIT starts a small
 * relay on 127.0.0.1; a rewritten URL carries the original one, which the relay fetches itself
 * (passing Range) while counting its bytes. There are no peers: down_peer is always 0.
 */
package com.onething.xyvod;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class XYVodSDK {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Map<String, Long> BYTES = new ConcurrentHashMap<>();
    private static HttpServer server;

    public static boolean logEnable;
    public static int networkChanges;
    public static final Map<Integer, Long> LONG_VALUES = new ConcurrentHashMap<>();

    public static synchronized int INIT(String udid, String path, boolean flag, int value) {
        if (null == server) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/xyvod", XYVodSDK::relay);
                server.setExecutor(Executors.newCachedThreadPool());
                server.start();
            } catch (IOException e) {
                server = null;
                return -1;
            }
        }
        return 0;
    }

    private static String prefix() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/xyvod?url=";
    }

    public static String URL_REWRITE(String url, int flag) {
        try {
            return prefix() + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return url;
        }
    }

    public static boolean IF_XYVOD_URL(String url) {
        return null != server && null != url && url.startsWith(prefix());
    }

    private static String original(String url) throws UnsupportedEncodingException {
        return URLDecoder.decode(url.substring(url.indexOf("?url=") + 5), "UTF-8");
    }

    private static void relay(HttpExchange exchange) throws IOException {
        try {
            String url = original(exchange.getRequestURI().toString());
            Request.Builder request = new Request.Builder().url(url);
            String range = exchange.getRequestHeaders().getFirst("Range");
            if (null != range) {
                request.header("Range", range);
            }
            try (Response response = CLIENT.newCall(request.build()).execute()) {
                for (String name : new String[]{"Content-Type", "Content-Range"}) {
                    if (null != response.header(name)) {
                        exchange.getResponseHeaders().set(name, response.header(name));
                    }
                }
                long length = response.body().contentLength();
                exchange.sendResponseHeaders(response.code(), 0 == length ? -1 : Math.max(0, length));
                byte[] buffer = new byte[8192];
                int n;
                try (InputStream in = response.body().byteStream(); OutputStream out = exchange.getResponseBody()) {
                    while ((n = in.read(buffer)) > 0) {
                        BYTES.merge(url, (long) n, Long::sum);
                        out.write(buffer, 0, n);
                    }
                }
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * @param url a relay or original URL; null for all
     */
    public static String GET_INFO(String url) {
        long bytes = 0;
        try {
            if (null == url) {
                for (long b : BYTES.values()) {
                    bytes += b;
                }
            } else {
                bytes = BYTES.getOrDefault(IF_XYVOD_URL(url) ? original(url) : url, 0L);
            }
        } catch (UnsupportedEncodingException ignored) {
        }
        return "{\"down_peer\":0,\"down_cdn\":" + bytes + "}";
    }

    public static String GET_VERSION() {
        return "stub-1.0";
    }

    public static void SET_LOG_ENABLE(boolean enable) {
        logEnable = enable;
    }

    public static void NETWORK_CHANGED() {
        networkChanges++;
    }

    public static void SET_LONG_VALUE(String key, int id, long value) {
        LONG_VALUES.put(id, value);
    }
}
