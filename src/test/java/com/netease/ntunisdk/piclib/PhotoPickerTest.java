/*
 * Robolectric tests of the photo-picking flow. PhotoPickerActivity opens the system picker from
 * its "json" extra, passes the chosen URIs to PicLibActivity, and returns PicLibActivity's result
 * as its own. PicLibActivity copies each content URI into a file and returns the paths.
 * NoMyCtxFragmentManager.add starts either activity from a host through a fragment, and the result
 * reaches ListenActivityLifeFragment.listener with the original request code. Robolectric only
 * records started activities, so each test reads the started intent from a shadow, feeds results
 * back with receiveResult, and idles the main looper.
 */
package com.netease.ntunisdk.piclib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    private static PhotoPickerActivity picker(String json) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPickerActivity.class).putExtra("json", json);
        // setup() takes the activity through create, start and resume; the tests find the picker
        // intent already started afterwards.
        return Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
    }

    private static Uri content(String name, byte[] bytes) {
        Uri uri = Uri.parse("content://media.example/" + name);
        // Registers the bytes that the shadow content resolver returns when this URI is opened.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    @Test
    public void singlePickGoesThroughPicLibActivity() {
        PhotoPickerActivity activity = picker("{\"type\":\"image\",\"maxNum\":1}");
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_PICK_IMAGES, pick.getAction());
        assertEquals("image/*", pick.getType());
        // With maxNum 1 the picker gets no EXTRA_PICK_IMAGES_MAX, which leaves it in
        // single-selection mode.
        assertFalse(pick.hasExtra(MediaStore.EXTRA_PICK_IMAGES_MAX));

        Uri uri = Uri.parse("content://media.example/1");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
        Intent lib = shadow.getNextStartedActivityForResult().intent;
        assertEquals(PicLibActivity.class.getName(), lib.getComponent().getClassName());
        // The original JSON is passed through unchanged, together with the list of picked URIs.
        assertEquals("{\"type\":\"image\",\"maxNum\":1}", lib.getStringExtra("json"));
        assertEquals(uri.toString(), lib.getStringArrayListExtra("photoPickUris").get(0));

        Intent data = new Intent().putExtra("code", 0);
        shadow.receiveResult(lib, PicLibActivity.RES_CODE, data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PicLibActivity.RES_CODE, shadow.getResultCode());
        // PicLibActivity's RES_CODE and code extra are forwarded as the picker's own result, and
        // the picker then finishes.
        assertEquals(0, shadow.getResultIntent().getIntExtra("code", 1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void multiplePickNothingPickedAndMalformedJson() {
        // No type is given here, and maxNum 3 becomes the picker's maximum selection count.
        PhotoPickerActivity activity = picker("{\"maxNum\":3}");
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(3, pick.getIntExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, 0));
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PicLibActivity.RES_CODE, shadow.getResultCode());
        // A cancelled pick still finishes with RES_CODE, carrying code -1.
        assertEquals(-1, shadow.getResultIntent().getIntExtra("code", 0));

        shadow = shadowOf(picker("{maxNum"));
        // Malformed JSON is reported right after setup, with code -999 and an error extra.
        assertEquals(-999, shadow.getResultIntent().getIntExtra("code", 0));
        assertTrue(shadow.getResultIntent().hasExtra("error"));
    }

    @Test
    public void picLibActivityCopiesTheMediaIntoFiles() throws Exception {
        ArrayList<String> uris = new ArrayList<>();
        uris.add(content("a", new byte[]{1, 2, 3}).toString());
        uris.add(content("b", new byte[]{4, 5}).toString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicLibActivity.class)
                .putExtra("json", "{}").putStringArrayListExtra("photoPickUris", uris);
        ShadowActivity shadow = shadowOf(Robolectric.buildActivity(PicLibActivity.class, intent).setup().get());

        assertEquals(PicLibActivity.RES_CODE, shadow.getResultCode());
        Intent res = shadow.getResultIntent();
        assertEquals(0, res.getIntExtra("code", 1));
        ArrayList<String> paths = res.getStringArrayListExtra("paths");
        // The paths come back in the order of the URIs, and each file holds exactly the source
        // bytes.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(Paths.get(paths.get(0))));
        assertArrayEquals(new byte[]{4, 5}, Files.readAllBytes(Paths.get(paths.get(1))));

        uris.add("content://media.example/missing");
        intent.putStringArrayListExtra("photoPickUris", uris);
        shadow = shadowOf(Robolectric.buildActivity(PicLibActivity.class, intent).setup().get());
        // A URI with no registered stream changes the result to code -999.
        assertEquals(-999, shadow.getResultIntent().getIntExtra("code", 0));
    }

    /**
     * Filled by the listener in addAndAnswer with the request code, result code and data.
     */
    private final Object[] received = new Object[3];

    private void addAndAnswer(Activity host, Runnable fragmentsGone) throws Exception {
        // The listener is a static field, so this replaces whatever an earlier test installed.
        ListenActivityLifeFragment.listener = (requestCode, resultCode, data) -> {
            received[0] = requestCode;
            received[1] = resultCode;
            received[2] = data;
        };
        // Request code 7 must come back to the listener unchanged, which sets it apart from the
        // result code.
        NoMyCtxFragmentManager.add(host, 7, PicLibActivity.class.getName(), new JSONObject("{\"type\":\"video\"}"));
        // Idling runs the fragment transaction; its fragment then starts PicLibActivity on the
        // host.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(PicLibActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("{\"type\":\"video\"}", started.getStringExtra("json"));

        Intent data = new Intent().putExtra("code", 0);
        shadowOf(host).receiveResult(started, PicLibActivity.RES_CODE, data);
        shadowOf(Looper.getMainLooper()).idle();
        // The result is delivered to the host and relayed to the listener with request code 7 and
        // the same Intent instance.
        assertArrayEquals(new Object[]{7, PicLibActivity.RES_CODE, data}, received);
        fragmentsGone.run();
    }

    @Test
    public void fragmentOnAFragmentActivity() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        addAndAnswer(host, () -> assertTrue(host.getSupportFragmentManager().getFragments().isEmpty()));
    }

    @Test
    public void fragmentOnAPlainActivity() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity uses the framework FragmentManager rather than the support one, so both
        // paths are exercised.
        addAndAnswer(host, () -> assertTrue(host.getFragmentManager().getFragments().isEmpty()));
    }
}
