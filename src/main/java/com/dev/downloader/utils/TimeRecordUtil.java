/*
 * Measures how long a set of tasks took together.
 */
package com.dev.downloader.utils;

import com.dev.downloader.task.ItemTask;

import java.util.Collection;

public class TimeRecordUtil {
    /**
     * Wall time in ms from the first start to the last end of the tasks that have both.
     */
    public static long getConsumedMilSec(Collection<ItemTask> tasks) {
        // Example: tasks running from 1 000 to 3 000 and from 2 000 to 5 000 give 4 000. If no
        // task has both times, start stays at Long.MAX_VALUE and the result is 0.
        long start = Long.MAX_VALUE, end = 0;
        for (ItemTask task : tasks) {
            if (task.startTime > 0 && task.endTime > 0) {
                start = Math.min(start, task.startTime);
                end = Math.max(end, task.endTime);
            }
        }
        return end > start ? end - start : 0;
    }
}
