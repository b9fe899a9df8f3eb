/*
 * Robolectric tests of the downloader's network plugins, driven by real OkHttp calls against a
 * MockWebServer that serves a 4,000,000-byte body. The download helper runs one call through
 * DownloadClient's client with the ItemTask as the request tag. It copies the body while
 * SpeedRegulator2 paces it, and it blocks until the callback fires. The tests cover rate limiting
 * from GlobalOptions, speed windows and PCDN shutdown in SpeedMonitorModel, per-id token query
 * parameters, and XyVodPlugin's URL rewrite, byte accounting and interception rules.
 */
package com.dev.downloader.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContextWrapper;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.DownloadManager;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.model.SpeedMonitorModel;
import com.dev.downloader.model.SpeedRegulator2;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.onething.xyvod.XYVodSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadPluginsTest {
    private final MockWebServer server = new MockWebServer();
    /**
     * At a 2,000,000 B/s limit this many bytes take about two seconds, which makes the throttling
     * measurable.
     */
    private final byte[] body = new byte[4000000];

    @Before
    public void setUp() throws IOException {
        DownloadManager.init(RuntimeEnvironment.getApplication());
        for (int i = 0; i < body.length; i++) {
            // A repeating byte pattern, instead of zeros, lets assertArrayEquals catch chunks that
            // are lost, duplicated or out of order.
            body[i] = (byte) (i % 251);
        }
        server.start();
    }

    @After
    public void tearDown() throws IOException {
        // GlobalOptions is static, so the limit set in regulateSlowsTheDownloadToTheNetLimit is
        // reset to 0 here; later tests then download unthrottled.
        GlobalOptions.setOptions("default", 0, false);
        server.shutdown();
    }

    /**
     * Reads the file in an enqueued call on DownloadClient's client, regulating each chunk.
     */
    private Response download(ItemTask task, ByteArrayOutputStream out) throws Exception {
        final SpeedRegulator2 regulator = new SpeedRegulator2(task);
        final Response[] ret = new Response[1];
        final CountDownLatch done = new CountDownLatch(1);
        Request request = new Request.Builder().url(server.url("/f.bin")).tag(ItemTask.class, task).build();
        DownloadClient.getClient(task.downFile.base).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure ret[0] stays null, so the caller gets null once the latch opens.
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (InputStream in = response.body().byteStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                        // regulate receives the running total after each chunk, not the size of
                        // the chunk.
                        task.bytesRead += n;
                        regulator.regulate(task.bytesRead);
                    }
                }
                ret[0] = response;
                done.countDown();
            }
        });
        // The latch turns the asynchronous call into a blocking one for the test; the 30 s bound
        // fails a call that hangs.
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return ret[0];
    }

    private MockResponse file() {
        return new MockResponse().setBody(new Buffer().write(body));
    }

    @Test
    public void regulateSlowsTheDownloadToTheNetLimit() throws Exception {
        BaseModel base = new BaseModel();
        // One queued response per download in this test; MockWebServer serves them in order.
        server.enqueue(file());
        server.enqueue(file());

        long start = System.currentTimeMillis();
        download(new ItemTask(new DownFile(base, body.length)), new ByteArrayOutputStream());
        // Without a limit, the whole body arrives in under a second.
        assertTrue(System.currentTimeMillis() - start < 1000);

        // 4,000,000 bytes at 2,000,000 B/s take two seconds nominally; the assertion asks for only
        // 1000 ms to leave slack.
        GlobalOptions.setOptions("default", 2000000, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        start = System.currentTimeMillis();
        download(new ItemTask(new DownFile(base, body.length)), out);
        // 2 s at the limit; what is read in the first and the last millisecond is not waited for
        long elapsed = System.currentTimeMillis() - start;
        assertTrue("" + elapsed, elapsed >= 1000);
        assertArrayEquals(body, out.toByteArray());
        // After the run, base.netlimit holds the global limit that was applied.
        assertEquals(2000000, base.netlimit);
    }

    @Test
    public void speedMonitorCountsWindowsAndClosesPcdn() throws Exception {
        ConfigModel3.PCDN pcdn = new ConfigModel3.PCDN();
        pcdn.enable = true;
        // The threshold is 10 MiB/s. 6,000,000 bytes over three seconds is about 2,000,000 B/s,
        // below it, which is the case that turns enable off here.
        pcdn.speedThreshold = 10 * 1048576;
        pcdn.sampleTime = 0;
        SpeedMonitorModel monitor = new SpeedMonitorModel();
        // The last argument marks a list job: false here, true in the second half.
        monitor.setThreshold(pcdn, "default", false);
        // record takes the file size first and the bytes just read second; this first call, with 0
        // bytes, is only the starting point.
        monitor.record(1, 0);
        Thread.sleep(3000);
        monitor.record(1, 6000000);
        JSONObject json = new JSONObject();
        monitor.appendResults(json);
        // About 2,000,000 B/s counts in the "1MB" speed bucket.
        assertEquals(1, json.getJSONObject("speed_num").getInt("1MB"));
        assertFalse(pcdn.enable);

        // a list job never closes PCDN
        pcdn.enable = true;
        monitor = new SpeedMonitorModel();
        monitor.setThreshold(pcdn, "default", true);
        monitor.record(1, 0);
        Thread.sleep(3000);
        monitor.record(1, 100);
        assertTrue(pcdn.enable);
    }

    @Test
    public void tokenGenerateAddsATokenPerId() {
        TokenGenerate token = new TokenGenerate();
        assertTrue(token.ready());
        Request request = new Request.Builder().url("http://127.0.0.1/a/b.bin").build();
        HttpUrl a = token.generate(request, "a").url();
        HttpUrl b = token.generate(request, "b").url();
        assertNotNull(a.queryParameter("ts"));
        // The token is 64 characters long and ts is added next to it, while the path stays
        // unchanged; a different id gives a different token.
        assertEquals(64, a.queryParameter("token").length());
        assertNotEquals(a.queryParameter("token"), b.queryParameter("token"));
        assertEquals("/a/b.bin", a.encodedPath());
    }

    @Test
    public void xyVodRewritesPatchFilesThroughTheRelay() throws Exception {
        XyVodPlugin plugin = XyVodPlugin.getInstance();
        // Putting the SDK's own version on the blacklist makes checkAndInit turn PCDN off in that
        // config.
        ConfigModel3 blacklisted = new ConfigModel3();
        blacklisted.pcdn.enable = true;
        blacklisted.pcdn.versionBlacklist.add(XYVodSDK.GET_VERSION());
        // Before checkAndInit, the plugin reports its version as "unknown".
        assertEquals("unknown", plugin.version());
        // no external storage mounted: both external directories are null
        plugin.checkAndInit(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public File getExternalCacheDir() {
                return null;
            }

            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        }, blacklisted);
        assertFalse(blacklisted.pcdn.enable);
        assertEquals(XYVodSDK.GET_VERSION(), plugin.version());
        plugin.setNetLimit(5);
        assertEquals(2 * 1024 * 1024L, (long) XYVodSDK.LONG_VALUES.get(15));

        BaseModel base = new BaseModel();
        // PCDN is switched on in this separate BaseModel and its config, so the download qualifies
        // for interception.
        base.pcdn = true;
        base.config = new ConfigModel3();
        base.config.pcdn.enable = true;
        base.config.pcdn.limit = 1000;
        GroupTask group = new GroupTask(base);
        ItemTask task = new ItemTask(new DownFile(base, body.length));
        group.itemTasks.add(task);
        ReportInfo report = ReportInfo.newInstance(group, new JSONObject());
        server.enqueue(file());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The response's final URL is a relay URL, yet the mock server still receives /f.bin and
        // the body arrives intact.
        Response response = download(task, out);
        assertTrue(XYVodSDK.IF_XYVOD_URL(response.request().url().toString()));
        assertEquals("/f.bin", server.takeRequest().getPath());
        assertArrayEquals(body, out.toByteArray());
        // collect reads the finished call's counts into the report's dl_job_sizes.
        plugin.collect(response, report);
        JSONObject sizes = new JSONObject(report.getJson2Post(ReportInfo.State.End)).getJSONObject("dl_job_sizes");
        // All bytes are booked under cdn and none under pcdn.
        assertEquals(body.length, sizes.getLong("cdn"));
        assertEquals(0, sizes.getLong("pcdn"));
        // OkEventListener counted the bytes that the call saw
        assertEquals(body.length, sizes.getLong(server.getHostName()));

        // not rewritten: a small file, a list file, pcdn off
        assertFalse(plugin.shouldIntercept(new DownFile(base, 10)));
        base.type = BaseModel.Type.List;
        assertFalse(plugin.shouldIntercept(task.downFile));
        // The type is set back to Patch before the last case, so that only the PCDN switch
        // differs.
        base.type = BaseModel.Type.Patch;
        base.config.pcdn.enable = false;
        assertFalse(plugin.shouldIntercept(task.downFile));
    }
}
