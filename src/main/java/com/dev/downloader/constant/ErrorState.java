/*
 * Ways an item task can end unfinished, each with a fixed numeric code.
 */
package com.dev.downloader.constant;

public enum ErrorState {
    InTheMiddle(1),
    JobCancel(2),
    Cancel(3);

    public final int code;

    ErrorState(int code) {
        this.code = code;
    }
}
