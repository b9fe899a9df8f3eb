/*
 * Robolectric tests of ReportInfo, the JSON report built from a GroupTask at each download state.
 * setUp builds one group of two finished tasks: 1000 bytes with HTTP 200 over 1000–3000 ms, and
 * 3000 bytes with 206 over 2000–5000 ms. Each test derives its expected fields from those numbers.
 * The tests also cover folding appended tasks into a report, persisting reports in
 * SharedPreferences by orbit_id, and how the URL, range tags and proxy flag are chosen.
 */
package com.dev.downloader.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.dev.downloader.DownloadManager;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.SpUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportInfoTest {
    private BaseModel base;
    private GroupTask group;

    /**
     * Builds a task that looks fully transferred: all three byte counters equal the file size, and
     * state is 0, the value Examples sets when a download ends.
     */
    static ItemTask task(BaseModel base, long size, int httpCode, long start, long end) {
        ItemTask task = new ItemTask(new DownFile(base, size));
        task.bytesTransfer = task.bytesTotal = task.bytesRead = size;
        task.state = 0;
        task.httpCode = httpCode;
        task.startTime = start;
        task.endTime = end;
        return task;
    }

    @Before
    public void setUp() {
        DownloadManager.init(RuntimeEnvironment.getApplication());
        base = new BaseModel();
        base.projectid = "p1";
        base.config = new ConfigModel3();
        group = new GroupTask(base);
        group.itemTasks.add(task(base, 1000, 200, 1000, 3000));
        group.itemTasks.add(task(base, 3000, 206, 2000, 5000));
    }

    @After
    public void tearDown() {
        // urlRangeTagAndProxy sets http.proxyHost as a JVM-wide property; clearing it keeps the
        // network_proxy 0 expectation valid whatever order the tests run in.
        System.clearProperty("http.proxyHost");
    }

    @Test
    public void endReportIsComputedFromTheTasks() throws Exception {
        ReportInfo report = ReportInfo.newInstance(group, new JSONObject("{\"type\":\"patch\"}"));
        // dl_begin is captured from the Start report so the End report can be checked against the
        // same timestamp.
        long begin = new JSONObject(report.getJson2Post(ReportInfo.State.Start)).getLong("dl_begin");
        // These counters give the expected complete_rate: 2 finished with 1 failed gives 0.5.
        group.finishCnt.set(2);
        group.failCnt.set(1);
        // The pause of just over three seconds between the two records is what lets speed_num
        // count one window; 4000 bytes in it lands in bucket "0".
        group.speedMonitor.record(4000, 0);
        Thread.sleep(3100);
        group.speedMonitor.record(4000, 4000);

        JSONObject json = new JSONObject(report.getJson2Post(ReportInfo.State.End));
        assertEquals(0, json.getInt("status"));
        assertEquals("p1", json.getString("project"));
        assertEquals("patch", json.getString("dl_params_type"));
        assertEquals(2, json.getInt("dl_files"));
        // 1000 + 3000 bytes make 4000, and the average 2000 is 4000 over the two files.
        assertEquals(4000, json.getLong("dl_sizes"));
        assertEquals(2000, json.getLong("dl_average_size"));
        assertEquals(4000, json.getJSONObject("dl_job_sizes").getLong("total"));
        // A transfer cost of 4000 ms matches the span from the earliest start (1000) to the latest
        // end (5000), and 4000 bytes over 4000 ms gives the 1000 B/s speed.
        assertEquals(4000, json.getJSONObject("dl_job_cost").getLong("transfer"));
        assertEquals(1000, json.getJSONObject("dl_job_speed").getLong("transfer"));
        assertEquals(0.5, json.getDouble("complete_rate"), 1e-9);
        // http_code counts tasks per status code, so 200 and 206 each appear once.
        assertEquals(1, json.getJSONObject("http_code").getInt("200"));
        assertEquals(1, json.getJSONObject("http_code").getInt("206"));
        assertEquals(1, json.getJSONObject("speed_num").getInt("0"));
        // dl_begin is set once
        assertEquals(begin, json.getLong("dl_begin"));
        assertEquals(0, json.getInt("network_proxy"));
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), json.getString("bundleid"));
    }

    @Test
    public void appendSegmentFoldsIntoAppendCancelUntilReset() throws Exception {
        ReportInfo report = ReportInfo.newInstance(group, new JSONObject());
        // Once appendSegment folds in the appended 500-byte task with HTTP 200, files rise to 3,
        // sizes to 4500 and the 200 count to 2.
        group.appendedItemTasks.add(task(base, 500, 200, 6000, 6500));
        report.appendSegment();

        JSONObject json = new JSONObject(report.getAppendCancelJson());
        assertEquals(ErrorState.JobCancel.code, json.getInt("status"));
        assertEquals(3, json.getInt("dl_files"));
        assertEquals(4500, json.getLong("dl_sizes"));
        assertEquals(4500, json.getJSONObject("dl_job_sizes").getLong("total"));
        assertEquals(2, json.getJSONObject("http_code").getInt("200"));
        assertEquals(3, json.getJSONObject("dl_job_files").getInt("total"));

        // resetOnAppendCancel drops the appended segment, so every total returns to the two
        // original tasks.
        report.resetOnAppendCancel();
        json = new JSONObject(report.getAppendCancelJson());
        assertEquals(2, json.getInt("dl_files"));
        assertEquals(4000, json.getJSONObject("dl_job_sizes").getLong("total"));
        assertEquals(1, json.getJSONObject("http_code").getInt("200"));
    }

    @Test
    public void saveSelfThenEraseSelf() throws Exception {
        ReportInfo first = ReportInfo.newInstance(group, new JSONObject());
        // A report over a second, empty group gets its own orbit_id, so the stored id list holds
        // two entries.
        ReportInfo second = ReportInfo.newInstance(new GroupTask(base), new JSONObject());
        first.saveSelf();
        second.saveSelf();
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(SpUtil.NAME, Context.MODE_PRIVATE);
        assertEquals(2, ReportInfo.idToSet(sp.getString(ReportInfo.KEY_STORE_IDS, null)).size());
        // Each report is stored under its orbit_id as Base64 (NO_WRAP) of its JSON. It is saved
        // with the InTheMiddle status and the URL it would post to.
        JSONObject saved = new JSONObject(new String(Base64.decode(sp.getString(first.orbit_id, null), Base64.NO_WRAP)));
        assertEquals(ErrorState.InTheMiddle.code, saved.getInt("status"));
        assertEquals(first.getUrl(), saved.getString("__target_url"));
        assertEquals(2, saved.getInt("dl_files"));

        first.eraseSelf();
        assertNull(sp.getString(first.orbit_id, null));
        // Erasing removes the report's own key and its id from the list, which leaves only the
        // other id, with no separator.
        assertEquals(second.orbit_id, sp.getString(ReportInfo.KEY_STORE_IDS, null));
        second.eraseSelf();
        // After the last id is erased, the list key remains as an empty string rather than being
        // removed.
        assertEquals("", sp.getString(ReportInfo.KEY_STORE_IDS, null));
    }

    @Test
    public void urlRangeTagAndProxy() throws Exception {
        ReportInfo report = ReportInfo.newInstance(group, new JSONObject());
        String domestic = report.getUrl();
        assertEquals("https://report.example/live", domestic);
        // Setting oversea on the shared BaseModel changes getUrl without rebuilding the report.
        base.oversea = true;
        assertNotEquals(domestic, report.getUrl());
        report.setReportUrlInConfig("http://127.0.0.1/r");
        assertEquals("http://127.0.0.1/r", report.getUrl());
        // An empty configured URL falls back to the default oversea address.
        report.setReportUrlInConfig("");
        assertTrue(report.getUrl().startsWith("https://os."));

        report.appendRangeTag("a");
        // Tags of any type are appended and joined with "|", which gives "a|2".
        report.appendRangeTag(2);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // An Ing report keeps the InTheMiddle status and leaves out speed_num; the proxy host set
        // just above gives network_proxy 2.
        JSONObject json = new JSONObject(report.getJson2Post(ReportInfo.State.Ing));
        assertEquals("a|2", json.getString("ext_range_tag"));
        assertEquals(2, json.getInt("network_proxy"));
        assertEquals(ErrorState.InTheMiddle.code, json.getInt("status"));
        assertFalse(json.has("speed_num"));
    }
}
