/*
 * Per-file record: the file, the report it feeds, and byte, state, timing and HTTP-code fields.
 */
package com.dev.downloader.task;

import com.dev.downloader.constant.ErrorState;
import com.dev.downloader.model.DownFile;
import com.dev.downloader.model.ReportInfo;

/**
 * One file of a group, with the counters that the download engine fills in.
 */
public class ItemTask {
    public final DownFile downFile;
    /**
     * Set after construction. While it is null, OkEventListener records neither connect costs nor
     * CDN bytes for this task's calls.
     */
    public ReportInfo groupReport;

    public long bytesTransfer;  // bytes moved over the network
    public long bytesTotal;     // bytes of the finished file
    public long bytesRead;      // bytes read so far
    public int state = -1;      // 0 = done
    public ErrorState finishState;

    /**
     * TimeRecordUtil counts a task only when both times are above zero.
     */
    public long startTime;      // ms
    public long endTime;        // ms
    public int httpCode;

    public ItemTask(DownFile downFile) {
        this.downFile = downFile;
    }
}
