/*
 * Limits a task's download rate by comparing the bytes received since the previous sample with the
 * time elapsed, and sleeping the calling thread when the rate is above the client's net limit.
 * regulate is fed a running byte total; timeMark and bytes hold the previous sample, and a call
 * without a valid sample only records one. The sleep is multiplied by the number of running calls
 * on the client's OkHttp dispatcher, which is looked up once and cached.
 */
package com.dev.downloader.model;

import com.dev.downloader.DownloadClient;
import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.LogUtil;
import okhttp3.Dispatcher;

/**
 * Throttles the download speed to the configured net limit by sleeping the downloading thread.
 */
public class SpeedRegulator2 {
    private static final String TAG = "SpeedRegulator2";

    public long timeMark;
    public long bytes;

    //cached dispatcher of the download client
    private Dispatcher dispatcher = null;

    private final ItemTask ref;

    public SpeedRegulator2(ItemTask ref) {
        this.ref = ref;
    }

    public void regulate(long sumBytes) {
        if (12 == ref.state
                || ErrorState.Cancel == ref.finishState) {
            return;
        }

        final String client = ref.downFile.base.client;

        final int netLimit = GlobalOptions.getNetLimit(client);

        if (netLimit <= 0) {
            // Resetting timeMark makes the next call after the limit is re-enabled start a fresh
            // baseline instead of measuring across the unlimited period.
            timeMark = 0;
            return;
        }

        if (ref.downFile.isListType()) {
            return;
        }

        // A non-positive stored limit adopts the client limit; otherwise the smaller of the two is
        // kept.
        ref.downFile.base.netlimit = ref.downFile.base.netlimit <= 0 ? netLimit : Math.min(ref.downFile.base.netlimit, netLimit);

        long now = System.currentTimeMillis();
        if (0 < timeMark && 0 < bytes) {
            long bytesDiff = sumBytes - bytes;
            long timeDiff = now - timeMark;
            if (bytesDiff > 0 && timeDiff > 0) {
                if (1000.0 * bytesDiff / timeDiff > netLimit) {
                    // Example: limit 100000 B/s, 300000 bytes over 2000 ms gives 150000 B/s; delay
                    // = ceil(300000000/100000 - 2000) = 1000 ms, and with 3 running calls it
                    // becomes 3000 ms.
                    long predictDelay = (long) Math.ceil(1000.0 * bytesDiff / netLimit - timeDiff);
                    predictDelay = Math.max(1, predictDelay);
                    int threadCnt = getRunningThreadCnt(ref.downFile.base);
                    predictDelay *= threadCnt;
                    if (predictDelay > 0) {
                        if (GlobalOptions.shouldPrintNetLimitLog(client)) {
                            LogUtil.i(TAG, "speed limit, delay: " + predictDelay + "ms");
                        }

                        try {
                            Thread.sleep(predictDelay);
                        } catch (Throwable throwable) {
                            LogUtil.e(TAG, "" + throwable);
                        }
                    }
                }

                // The baseline moves only when both differences are positive, so calls with no
                // progress keep measuring from the older sample.
                bytes = sumBytes;
                timeMark = System.currentTimeMillis();
            }
        } else {
            timeMark = now;
            bytes = sumBytes;
        }
    }

    /**
     * Falls back to 1 if the dispatcher cannot be obtained, so the delay is left unscaled.
     */
    int getRunningThreadCnt(BaseModel model) {
        try {
            if (null == dispatcher) {
                dispatcher = DownloadClient.getClient(model).dispatcher();
            }
            return dispatcher.runningCallsCount();
        } catch (Throwable throwable) {
            LogUtil.w(TAG, "" + throwable);
        }
        return 1;
    }
}
