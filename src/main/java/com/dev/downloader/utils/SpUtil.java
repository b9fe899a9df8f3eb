/*
 * Stores strings in the app's private "downloader" preferences, read one key at a time and written
 * two keys per edit. Every call fetches the preferences through DownloadManager's context, so
 * DownloadManager.init must have run first.
 */
package com.dev.downloader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dev.downloader.DownloadManager;

public class SpUtil {
    public static final String NAME = "downloader";

    private static SharedPreferences sp() {
        return DownloadManager.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    /**
     * Writes both pairs in one edit; a null value removes its key.
     */
    public static void append(String key, String value, String key2, String value2) {
        SharedPreferences.Editor editor = sp().edit();
        put(editor, key, value);
        put(editor, key2, value2);
        // apply changes the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    private static void put(SharedPreferences.Editor editor, String key, String value) {
        if (null == value) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }
}
