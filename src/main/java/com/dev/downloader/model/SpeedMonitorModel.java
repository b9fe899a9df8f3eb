/*
 * Measures download throughput in windows of at least 3000 ms: record adds up bytes read, and once
 * a window has passed, endOne works out bytes per second. That result may switch PCDN off after
 * repeated slow windows and is counted in a speed bucket. appendResults writes the bucket counts
 * into a report. setThreshold supplies the PCDN config, the client and the list flag that the
 * switch-off check uses.
 */
package com.dev.downloader.model;

import com.dev.downloader.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedMonitorModel {
    private static final String TAG = "SpeedMonitorModel";
    /**
     * Ascending byte-per-second thresholds, matched index by index with SPEED_LEVEL_TAG; both
     * arrays must stay the same length.
     */
    private static final int[] SPEED_LEVEL = new int[]{
            0, 102400, 1048576, 2097152,
            3145728, 4194304, 6291456, 8388608,
            10485760, 12582912, 15728640, 20971520,
            31457280, 41943040, 52428800,
            62914560, 73400320, 83886080,
            94371840
    };
    private static final String[] SPEED_LEVEL_TAG = new String[]{
            "0", "100KB", "1MB", "2MB",
            "3MB", "4MB", "6MB", "8MB",
            "10MB", "12MB", "15MB", "20MB",
            "30MB", "40MB", "50MB",
            "60MB", "70MB", "80MB",
            "90MB"
    };
    private static final int INTERVAL = 3000;
    private long startTime;
    private long endTime;
    private long bytesReadTotal = 0;
    private HashMap<String, Integer> cntMap;

    private ConfigModel3.PCDN pcdn;
    private String client;
    private int lowCnt = 0;
    private boolean isList = false;

    public SpeedMonitorModel() {
    }

    public void setThreshold(ConfigModel3.PCDN pcdn, String client, boolean list) {
        this.pcdn = pcdn;
        this.client = client;
        this.isList = list;
    }
    
    /**
     * The first call only starts the clock and discards its bytes; each later call adds bytes and
     * closes the window once 3000 ms have passed.
     */
    public synchronized void record(long size, long read) {
        if (0 == startTime) {
            startTime = System.currentTimeMillis();
            return;
        }
        this.bytesReadTotal += read;
        endTime = System.currentTimeMillis();

        if (endTime - startTime >= INTERVAL) {
            endOne(size);
        }
    }

    private void endOne(long size) {
        // For example, 6,000,000 bytes over 3000 ms gives 2,000,000.
        long speed = bytesReadTotal * 1000 / (endTime - startTime);
        LogUtil.i(TAG, "monitor speed: " + speed);

        //pcdn速度关闭
        if (null != pcdn && pcdn.enable
                && GlobalOptions.getNetLimit(client) <= 0
                && !isList
                && size >= pcdn.limit) {
            // lowCnt counts consecutive slow windows; one fast window resets it.
            if (speed < pcdn.speedThreshold) {
                lowCnt++;
            } else {
                lowCnt = 0;
            }
            // With sampleTime 2, the third slow window in a row sets enable to false on the shared
            // PCDN config object.
            if (lowCnt > pcdn.sampleTime) {
                pcdn.enable = false;
                lowCnt = 0;
                LogUtil.e(TAG, "pcdn speed close");
            }
        }

        appendCntMap(speed);

        bytesReadTotal = 0;
        // The next window starts where this one ended, with its byte count reset.
        startTime = endTime;
    }

    // 按速度档位计数
    private void appendCntMap(long speed) {
        if (null == cntMap) {
            cntMap = new HashMap<>();
        }
        // Counts the speed under the highest threshold strictly below it: 1,500,000 goes to "1MB",
        // exactly 1048576 goes to "100KB", and a speed of 0 or less is not counted.
        for (int i = SPEED_LEVEL.length - 1; i >= 0; i--) {
            if (speed <= SPEED_LEVEL[i]) {
                continue;
            }
            String tag = SPEED_LEVEL_TAG[i];
            Integer cnt = cntMap.get(tag);
            cnt = (null == cnt) ? 0 : cnt;
            cnt += 1;
            cntMap.put(tag, cnt);
            break;
        }
    }

    /**
     * Adds nothing until at least one window has been counted.
     */
    public void appendResults(JSONObject json) throws JSONException {
        if (null != json && null != cntMap) {
            JSONObject object = new JSONObject();
            Set<Map.Entry<String, Integer>> entries = cntMap.entrySet();
            for (Map.Entry<String, Integer> entry : entries) {
                object.putOpt(entry.getKey(), entry.getValue());
            }
            json.putOpt("speed_num", object);
        }
    }
}
