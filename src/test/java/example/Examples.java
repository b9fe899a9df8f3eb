/*
 * Runnable examples, one per module, that use the same Robolectric and MockWebServer setup as the
 * tests but print results instead of asserting. The downloader example fetches two files at once
 * under a global rate limit, then prints the End report and its save and erase in
 * SharedPreferences. The other examples post a personal-info event, follow a two-image pick from
 * the host fragment to copied files and back, and click a link span.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.DownloadManager;
import com.dev.downloader.model.BaseModel;
import com.dev.downloader.model.ConfigModel3;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.GlobalOptions;
import com.dev.downloader.model.ReportInfo;
import com.dev.downloader.model.SpeedRegulator2;
import com.dev.downloader.task.GroupTask;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.SpUtil;
import com.netease.ntunisdk.modules.base.call.IModulesCall;
import com.netease.ntunisdk.modules.personalinfolist.PILConstant;
import com.netease.ntunisdk.modules.personalinfolist.PersonalInfoListModule;
import com.netease.ntunisdk.piclib.ListenActivityLifeFragment;
import com.netease.ntunisdk.piclib.NoMyCtxFragmentManager;
import com.netease.ntunisdk.piclib.PhotoPickerActivity;
import com.netease.ntunisdk.piclib.PicLibActivity;
import com.tencent.ysdk.shell.framework.Framework;
import com.tencent.ysdk.shell.libware.ui.view.LinkSpan;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * One example per part, each printing what came back: mvn test -Dtest=example.Examples
 */
@RunWith(RobolectricTestRunner.class)
public class Examples {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void downloader() throws Exception {
        // init comes before any model or report is built, as in the downloader tests.
        DownloadManager.init(app);
        MockWebServer server = new MockWebServer();
        server.start();
        BaseModel base = new BaseModel();
        base.projectid = "example";
        base.config = new ConfigModel3();
        GroupTask group = new GroupTask(base);
        for (int size : new int[]{30000, 50000}) {
            // The server sends 4000 bytes every 5 ms, about 800,000 B/s, so the 15000 B/s limit
            // set below, not the server, sets the pace.
            server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[size])).throttleBody(4000, 5, TimeUnit.MILLISECONDS));
            group.itemTasks.add(new ItemTask(new DownFile(base, size)));
        }
        ReportInfo report = ReportInfo.newInstance(group, new JSONObject("{\"type\":\"patch\"}"));
        // The limit is set under base.client, rather than the "default" key the plugin tests use.
        GlobalOptions.setOptions(base.client, 15000, false);

        long start = System.currentTimeMillis();
        // There is one count per task, and both callbacks count down, so await returns once every
        // call has ended.
        CountDownLatch done = new CountDownLatch(group.itemTasks.size());
        for (ItemTask task : group.itemTasks) {
            SpeedRegulator2 regulator = new SpeedRegulator2(task);
            Request request = new Request.Builder().url(server.url("/file" + task.downFile.size())).tag(ItemTask.class, task).build();
            // startTime is taken before enqueueing, so time spent queued counts toward the task's
            // duration.
            task.startTime = System.currentTimeMillis();
            DownloadClient.getClient(base).newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failure increments both failCnt and finishCnt, the same counters
                    // ReportInfoTest sets by hand.
                    group.failCnt.incrementAndGet();
                    group.finishCnt.incrementAndGet();
                    done.countDown();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    task.httpCode = response.code();
                    try (InputStream in = response.body().byteStream()) {
                        byte[] buffer = new byte[4000];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            task.bytesRead += n;
                            task.bytesTransfer += n;
                            // Each read of up to 4000 bytes is paced against the running total,
                            // then recorded with the file size as the speed monitor's first
                            // argument.
                            regulator.regulate(task.bytesRead);
                            group.speedMonitor.record(task.downFile.size(), n);
                        }
                    }
                    // The totals and end time are filled in only after the body is fully read,
                    // matching the finished tasks ReportInfoTest builds.
                    task.bytesTotal = task.bytesRead;
                    task.state = 0;
                    task.endTime = System.currentTimeMillis();
                    group.finishCnt.incrementAndGet();
                    done.countDown();
                }
            });
        }
        done.await(60, TimeUnit.SECONDS);
        // 80000 / 15000 is about 5.3 s, the pace the limit alone allows.
        System.out.println("downloader: 80000 bytes at a limit of 15000 B/s took " + (System.currentTimeMillis() - start) + " ms");
        System.out.println("downloader: End report " + report.getJson2Post(ReportInfo.State.End));
        SharedPreferences sp = app.getSharedPreferences(SpUtil.NAME, Context.MODE_PRIVATE);
        // saveSelf stores the report under its orbit_id and adds the id to the stored list, so the
        // printed key set shows both.
        report.saveSelf();
        System.out.println("downloader: saved " + sp.getAll().keySet());
        // eraseSelf removes the report's key; the id list stays behind as an empty string, as
        // ReportInfoTest shows.
        report.eraseSelf();
        System.out.println("downloader: after erase " + sp.getAll());
        server.shutdown();
    }

    @Test
    public void personalInfoList() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start();
        // Both URLs point at one path, so the request arrives whichever of the two the module's
        // config selects.
        PILConstant.UPLOAD_URL = PILConstant.UPLOAD_URL_OVERSEA = server.url("/upload").toString();
        // the host creates the module and calls it
        PersonalInfoListModule module = new PersonalInfoListModule(app, new IModulesCall() {
        });
        String reply = module.extendFunc("", "", "{\"methodId\":\"uploadPersonalInfoEventDirectly\",\"event\":\"read_contacts\"}");
        System.out.println("personal-info list: reply " + reply);
        // takeRequest blocks for up to five seconds waiting for the upload.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        System.out.println("personal-info list: server received " + request.getRequestLine() + " " + request.getBody().readUtf8());
        server.shutdown();
    }

    private static Uri media(String name, String bytes) {
        Uri uri = Uri.parse("content://media.example/" + name);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes.getBytes()));
        return uri;
    }

    @Test
    public void photoPicker() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The static listener prints the request code, result code, code extra and copied file
        // paths once the result is relayed.
        ListenActivityLifeFragment.listener = (requestCode, resultCode, data) -> System.out.println(
                "photo picker: listener got request " + requestCode + ", result " + resultCode
                        + ", code " + data.getIntExtra("code", 0) + ", files " + data.getStringArrayListExtra("paths"));
        // Request code 1 starts PhotoPickerActivity through a fragment on the host, with a maximum
        // of two images.
        NoMyCtxFragmentManager.add(host, 1, PhotoPickerActivity.class.getName(), new JSONObject("{\"type\":\"image\",\"maxNum\":2}"));
        shadowOf(Looper.getMainLooper()).idle();

        // Android starts each activity and hands its result back; the system picker is the device's UI
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        // Robolectric only records the started intent, so the example builds the activity from
        // that intent itself.
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, started).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        // A multiple pick comes back as ClipData with one item per URI, and each URI has bytes
        // registered.
        ClipData clip = ClipData.newRawUri(null, media("1", "first image"));
        clip.addItem(new ClipData.Item(media("2", "second image")));
        Intent picked = new Intent();
        picked.setClipData(clip);
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, picked);
        shadowOf(Looper.getMainLooper()).idle();

        Intent lib = shadowOf(picker).getNextStartedActivityForResult().intent;
        // PicLibActivity copies the two media streams into files during setup, and its result is
        // handed back to the picker by hand.
        Activity libActivity = Robolectric.buildActivity(PicLibActivity.class, lib).setup().get();
        shadowOf(picker).receiveResult(lib, shadowOf(libActivity).getResultCode(), shadowOf(libActivity).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The picker's forwarded result goes to the host, whose fragment relays it to the listener
        // with request code 1.
        shadowOf(host).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkSpan() {
        Framework.getInstance().init(app);
        SpannableString text = new SpannableString("see the terms");
        // Offsets 8 to 13 cover "terms": "see the " is 8 characters and "terms" is 5.
        text.setSpan(new LinkSpan("https://terms.example/t"), 8, 13, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView view = new TextView(app);
        view.setText(text);
        ((Spanned) view.getText()).getSpans(8, 13, ClickableSpan.class)[0].onClick(view);
        // The span found over 8..13 is clicked directly, and the ACTION_VIEW intent it started is
        // read from the application's shadow.
        System.out.println("link span: started " + shadowOf(app).getNextStartedActivity());
    }
}
