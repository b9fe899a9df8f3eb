/*
 * Derives a report's file counts and times from the task list its group uses: appended segments in
 * append mode, item tasks otherwise.
 */
package com.dev.downloader.model;

import com.dev.downloader.task.ItemTask;
import com.dev.downloader.utils.TimeRecordUtil;

import java.util.Collection;

/**
 * File counts and costs of a report, from its group's tasks and its cached and local-check counters.
 */
public class ReportCostTimeModel {
    private final ReportInfo report;

    public ReportCostTimeModel(ReportInfo report) {
        this.report = report;
    }

    private Collection<ItemTask> tasks() {
        return report.groupTask.base.appendmode ? report.groupTask.appendedItemTasks : report.groupTask.itemTasks;
    }

    /**
     * @return {total, transfer}: files found locally were not transferred
     */
    public int[] getFilesCnt() {
        // Example: 8 tasks, 2 cached and 3 found locally give {10, 7}. Math.max keeps transfer at
        // 0 if the local count exceeds the total.
        int total = tasks().size() + report.cachedDlFiles;
        return new int[]{total, Math.max(0, total - report.localCheckCnt)};
    }

    /**
     * @return {total, transfer} in ms: the local check adds to the total only
     */
    public long[] getCost() {
        // Example: tasks spanning 4 000 ms plus 500 ms of appended segments and a 300 ms check
        // give {4 800, 4 500}.
        long transfer = TimeRecordUtil.getConsumedMilSec(tasks()) + report.appendSegmentTime;
        return new long[]{transfer + report.localCheckTime, transfer};
    }
}
