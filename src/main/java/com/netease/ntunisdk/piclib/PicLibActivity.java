/*
 * Invisible activity that copies each content URI in the "photoPickUris" extra into the app's
 * cache directory and returns the new file paths. All work happens in onCreate. It sets a result
 * with code 0 and the paths, or code -999 and the error text, and then finishes at once.
 */
package com.netease.ntunisdk.piclib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 名称: PicLibActivity
 * 功能: 把选中的媒体复制到应用缓存，以文件路径返回
 */
public class PicLibActivity extends Activity {

    private static final String TAG = PicLibActivity.class.getSimpleName();

    public static final int RES_CODE = 0x5049;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transitions are turned off here and in finish, so the activity never visibly appears.
        overridePendingTransition(0, 0);

        Intent res = new Intent();
        try {
            // A missing extra gives null. The loop then throws, and the catch reports code -999.
            ArrayList<String> uris = getIntent().getStringArrayListExtra("photoPickUris");
            ArrayList<String> paths = new ArrayList<>();
            for (String uri : uris) {
                // The index keeps names apart when several files are copied within the same
                // millisecond.
                File file = new File(getCacheDir(), "piclib_" + System.currentTimeMillis() + "_" + paths.size());
                try (InputStream in = getContentResolver().openInputStream(Uri.parse(uri));
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    // Stops at the end of the stream. A null stream from openInputStream also ends
                    // in the catch.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
                paths.add(file.getPath());
            }
            res.putExtra("code", 0);
            res.putStringArrayListExtra("paths", paths);
        } catch (Exception e) {
            UniSdkUtils.e(TAG, "onCreate -> e: " + e);
            // Files copied before the failure stay in the cache and are not returned.
            res.putExtra("code", -999);
            res.putExtra("error", "" + e);
        }
        // Both outcomes use RES_CODE, so the caller tells success from failure by the "code"
        // extra.
        setResult(RES_CODE, res);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
