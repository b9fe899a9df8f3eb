/*
 * Opens the system photo picker as soon as it is created, without transition animations, and hands
 * the chosen media to PicLibActivity. pick registers two launchers, one for PicLibActivity and one
 * for the picker, reading type, limit and single-selection from the "json" intent extra. The
 * picker callback feeds handleSelectedUris. That method either returns code -1 at once or starts
 * PicLibActivity with the JSON and the URI strings; when that activity answers with RES_CODE, its
 * data becomes this activity's result. Every failure goes through finishWithError with code -999,
 * and all results are set under PicLibActivity.RES_CODE.
 */
package com.netease.ntunisdk.piclib;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentActivity;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 名称: PhotoPickerActivity
 * 功能: 使用系统Photo picker选择图片或视频，选中后交给PicLibActivity处理
 */
public class PhotoPickerActivity extends FragmentActivity {

    private static final String TAG = PhotoPickerActivity.class.getSimpleName();

    /**
     * Masking keeps the low 16 bits, so the value falls in 0..65535; for example, an absolute hash
     * of 70000 gives 70000 & 0xffff = 4464.
     */
    private static final int REQ_CODE = Math.abs(TAG.hashCode()) & 0xffff;

    private ActivityResultLauncher<Intent> launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(0, 0);

        pick();
    }

    public void pick() {
        try {
            // AndroidX requires registerForActivityResult before the activity is started, which is
            // why pick runs from onCreate and both launchers are registered up front.
            launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    (ActivityResult result) -> {
                        try {
                            int resultCode = result.getResultCode();
                            UniSdkUtils.d(TAG, "registerForActivityResult -> resultCode: " + resultCode);
                            // Only RES_CODE answers are passed on. Any other result code finishes
                            // without setResult, so the caller receives the default
                            // RESULT_CANCELED.
                            if (resultCode == PicLibActivity.RES_CODE) {
                                Intent data = result.getData();
                                setResult(PicLibActivity.RES_CODE, data);
                            }
                            finish();
                        } catch (Exception e) {
                            if (UniSdkUtils.isDebug) {
                                UniSdkUtils.e(TAG, "registerForActivityResult -> e: " + e);
                            }
                            UniSdkUtils.e(TAG, "registerForActivityResult -> e: " + e);
                            finishWithError("" + e);
                        }
                    });

            String json = getIntent().getStringExtra("json");
            JSONObject jo = new JSONObject(json);
            String type = jo.optString("type");
            int maxNum = jo.optInt("maxNum", 9);
            // A missing, zero or negative limit falls back to 9; for example, 0 becomes 9 and 3
            // stays 3.
            maxNum = maxNum > 0 ? maxNum : 9;
            boolean singleSelected = jo.optBoolean("singleSelected"); // 优先级高，暂无视maxNum
            // "image" selects images only and "video" selects videos only. Any other value,
            // including a missing type, allows both.
            ActivityResultContracts.PickVisualMedia.VisualMediaType mediaType = "image".equals(type) ?
                    ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE :
                    "video".equals(type) ?
                            ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE :
                            ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE;
            // singleSelected overrides the limit, so maxNum 5 with singleSelected true still opens
            // the single-item picker.
            if (singleSelected) {
                maxNum = 1;
            }
            ActivityResultLauncher<PickVisualMediaRequest> mediaLauncher;
            // The multi-select contract is used only for more than one item, and a limit of
            // exactly 1 uses the single picker.
            if (maxNum > 1) {
                mediaLauncher = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(maxNum),
                        uris -> handleSelectedUris(uris, json));
            } else {
                mediaLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
                        uri -> {
                            try {
                                // The single picker hands back null on cancel. Wrapping it in a
                                // possibly empty list lets handleSelectedUris report code -1 just
                                // as it does for an empty multi-select.
                                List<Uri> uris = new LinkedList<>();
                                if (uri != null) {
                                    uris.add(uri);
                                }
                                handleSelectedUris(uris, json);
                            } catch (Exception e) {
                                handleSelectedUris(null, json);
                            }
                        });
            }
            PickVisualMediaRequest pickVisualMediaRequest = new PickVisualMediaRequest.Builder()
                    .setMediaType(mediaType)
                    .build();
            mediaLauncher.launch(pickVisualMediaRequest);
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                UniSdkUtils.e(TAG, "pick -> e: " + e);
            }
            UniSdkUtils.e(TAG, "pick -> e: " + e);
            finishWithError("exception: " + e);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that closing also has no animation, matching onCreate.
        overridePendingTransition(0, 0);
    }

    private void handleSelectedUris(List<Uri> uris, String json) {
        try {
            // An empty selection is reported as code -1 under RES_CODE rather than as an error.
            if (uris.isEmpty()) {
                // 用户未选择任何媒体文件时返回 code -1
                Intent res = new Intent();
                res.putExtra("code", -1);
                setResult(PicLibActivity.RES_CODE, res);
                finish();
            } else {
                ArrayList<String> list = new ArrayList<>(uris.size());
                for (Uri uri: uris) {
                    // 以字符串形式记录
                    list.add(uri.toString());
                }
                Intent i = new Intent(this, PicLibActivity.class);
                i.putExtra("json", json);
                i.putStringArrayListExtra("photoPickUris", list);
                // launcher was registered at the start of pick, and this method runs only from
                // picker callbacks that come after that.
                launcher.launch(i);
            }
        } catch (Exception e) {
            if (UniSdkUtils.isDebug) {
                UniSdkUtils.e(TAG, "handleSelectedUris -> e: " + e);
            }
            UniSdkUtils.e(TAG, "handleSelectedUris -> e: " + e);
            finishWithError("" + e);
        }
    }

    private void finishWithError(String msg) {
        Intent res = new Intent();
        // -999 marks failure, as opposed to -1 for no selection. The "" + prefix turns a null
        // message into the text "null".
        res.putExtra("code", -999);
        res.putExtra("error", "" + msg);
        setResult(PicLibActivity.RES_CODE, res);
        finish();
    }

}
