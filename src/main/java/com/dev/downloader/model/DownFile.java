/*
 * A file to download: its job's settings, its size, and helpers that tell which of the job's two
 * types it belongs to.
 */
package com.dev.downloader.model;

public class DownFile {
    public final BaseModel base;
    private final long size;

    public DownFile(BaseModel base, long size) {
        this.base = base;
        this.size = size;
    }

    public long size() {
        return size;
    }

    public boolean isListType() {
        return BaseModel.Type.List == base.type;
    }

    public boolean isPatchType() {
        return BaseModel.Type.Patch == base.type;
    }
}
