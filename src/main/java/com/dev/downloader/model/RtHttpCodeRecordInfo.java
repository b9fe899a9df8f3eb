/*
 * Tallies item tasks by HTTP code in a string-keyed map and writes it into a report under
 * "http_code".
 */
package com.dev.downloader.model;

import com.dev.downloader.task.ItemTask;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts of the tasks' HTTP codes.
 */
public class RtHttpCodeRecordInfo {
    private final Map<String, Integer> codes = new HashMap<>();

    public RtHttpCodeRecordInfo() {
    }

    /**
     * Copies the counts, so the new instance can be appended to or cleared on its own.
     */
    public RtHttpCodeRecordInfo(RtHttpCodeRecordInfo other) {
        codes.putAll(other.codes);
    }

    public void append(ItemTask task) {
        // A task whose httpCode was never set counts under "0".
        String code = String.valueOf(task.httpCode);
        Integer cnt = codes.get(code);
        codes.put(code, null == cnt ? 1 : cnt + 1);
    }

    public void appendResult(JSONObject json) throws JSONException {
        json.putOpt("http_code", new JSONObject(codes));
    }

    public void clear() {
        codes.clear();
    }
}
