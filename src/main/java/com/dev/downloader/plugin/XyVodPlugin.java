/*
 * Sends eligible downloads through the XYVodSDK PCDN by rewriting request URLs, then reads the
 * peer and CDN byte counts for reporting. A single lazily built instance holds the init flag and
 * the cached SDK version. checkAndInit must succeed before the other SDK calls do anything.
 * intercept uses shouldIntercept to pick requests and tags them with PcdnTag, and collect only
 * reports on responses whose request carries that tag.
 */
package com.dev.downloader.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.dev.downloader.constant.PluginState;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.PcdnTag;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.utils.LogUtil;
import com.dev.downloader.utils.UniBaseUtil;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import com.onething.xyvod.XYVodSDK;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * PCDN plugin backed by XYVodSDK.
 */
public class XyVodPlugin extends Plugin
{
    private static final String TAG = "XyVodPlugin";

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile XyVodPlugin instance;
    private XyVodPlugin(){}
    public static XyVodPlugin getInstance() {
        if (null == instance) {
            synchronized (XyVodPlugin.class) {
                if (null == instance) {
                    instance = new XyVodPlugin();
                }
            }
        }

        return instance;
    }

    private boolean didInit = false;
    private String version = null;
    private long pre_check_time = 0;

    @Override
    protected void check() {
        try {
            Class.forName("com.onething.xyvod.XYVodSDK");
            state = PluginState.Ready;
        } catch (Throwable throwable) {
            LogUtil.i("KnetH3", "check: " + throwable);
            state = PluginState.NotReady;
        }
    }

    public void checkAndInit(Context context, ConfigModel3 model) {
        if (ready() && !didInit) {
            // The flag is set before INIT, so a failed init is not retried; a non-zero code marks
            // the plugin NotReady instead.
            didInit = true;
            // Tries the external cache directory first, then the external "pcdn" files directory,
            // then the internal cache.
            File dir = context.getExternalCacheDir();
            if (null == dir) {
                dir = context.getExternalFilesDir("pcdn");
            }
            if (null == dir) {
                dir = context.getCacheDir();
            }

            int code = XYVodSDK.INIT(UniBaseUtil.getUDID(), dir.getPath(),
                    false, 0);
            if (0 != code) {
                state = PluginState.NotReady;
            } else {
                XYVodSDK.SET_LOG_ENABLE(LogUtil.pcdnLogOpen);

                setNetLimit(GlobalOptions.getNetLimit("default"));

                // version() can query the SDK here because didInit is already true; a blacklisted
                // version turns pcdn off in the config, which makes shouldIntercept return false.
                if (model.pcdn.versionBlacklist.contains(version())) {
                    model.pcdn.enable = false;
                    LogUtil.i(TAG, "pcdn blacklist close");
                }
            }
        }
    }

    public void onNetChanged() {
        if (ready() && didInit) {
            XYVodSDK.NETWORK_CHANGED();
        }
    }

    public Response intercept(Interceptor.Chain chain, DownFile downFile) throws IOException {
        Request request = chain.request();
        if (shouldIntercept(downFile)) {
            String url = request.url().toString();
            // URLs the SDK already recognises are passed on unchanged.
            if (!XYVodSDK.IF_XYVOD_URL(url)) {
                // Flag 2 is used in every mode except Low, which uses 8.
                int flag = (GlobalOptions.mode != GlobalOptions.Mode.Low) ? 2 : 8;
                String rewrittenUrl = XYVodSDK.URL_REWRITE(url, flag);
                LogUtil.i(TAG, url + "  -->  " + rewrittenUrl);
                request = request.newBuilder().tag(PcdnTag.class, PcdnTag.getInstance())
                        .url(rewrittenUrl).build();
            }
        }

        return chain.proceed(request);
    }

    public boolean shouldIntercept(DownFile downFile) {
        boolean enable = false;
        boolean limit = false;
        ConfigModel3 config = downFile.base.config;
        if (null != config && null != config.pcdn) {
            enable = config.pcdn.enable;
            // Here limit is a size threshold: the file must be at least config.pcdn.limit bytes;
            // with no config or no pcdn section both stay false.
            limit = enable && downFile.size() >= config.pcdn.limit;
        }

        // Only patch-type files of a pcdn-enabled base that meet the size threshold are
        // intercepted, and only while the plugin is ready.
        return downFile.isPatchType() && ready() && downFile.base.pcdn && enable && limit;
    }

    @Deprecated
    public void checkSpeed() {
        if (ready() && didInit) {
            long now = System.currentTimeMillis();
            // Logs SDK info at most once per second.
            if (1000 < now - pre_check_time) {
                pre_check_time = now;

                String json = XYVodSDK.GET_INFO(null);
                LogUtil.i("checkSpeed", "" + json);
            }
        }
    }

    public String version() {
        // A non-empty version is cached; before init, or when the SDK returns nothing, "unknown"
        // is returned and the lookup is tried again on the next call.
        if (TextUtils.isEmpty(version)) {
            if (didInit && ready()) {
                version = XYVodSDK.GET_VERSION();
            }
        }

        return TextUtils.isEmpty(version) ? "unknown" : version;
    }

    /**
     * 设置限速
     * @param limit 0 - no limit, positive - fixed limit
     */
    public void setNetLimit(long limit) {
        if (ready() && didInit) {
            // Any positive limit sends a fixed 2 * 1024 * 1024 to key 15, and zero or less sends
            // 0; the actual limit value is not passed on.
            XYVodSDK.SET_LONG_VALUE(null, 15,
                    0 < limit ? 2 * 1024 * 1024L : 0L);
        }
    }

    /**
     * synchronized so SDK info queries and report updates from concurrent responses run one at a
     * time.
     */
    public synchronized void collect(Response response, ReportInfo reportInfo) {
        try {
            // Requests tagged with PcdnTag in intercept are the only ones reported.
            if (!ready() || null == response.request().tag(PcdnTag.class)) {
                return;
            }

            if (null == reportInfo) {
                LogUtil.e(TAG, "no report info instance");
                return;
            }

            final String url = response.request().url().toString();

            String json = XYVodSDK.GET_INFO(url);
            if (!TextUtils.isEmpty(json)) {
                LogUtil.i(TAG, "pcdn info: " + json);
                try {
                    JSONObject object = new JSONObject(json);
                    reportInfo.collect(object.optLong("down_peer"),
                            object.optLong("down_cdn"));
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "" + e);
                }
            } else {
                // Empty SDK info is recorded as zero peer and zero CDN bytes.
                reportInfo.collect(0, 0);
            }
        } catch (Throwable throwable) {
        }
    }
}
