package com.lorrelix.reporterlibrary;

import android.util.Log;

/**
 * Uploads the stored statistics records in batches. The statistics backend is not part of this
 * program, so an upload goes to the log with the batch settings the server gave.
 */
public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();
    private int flushBulkSize;
    private int maxBatchSize;

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void setFlushBulkSize(int flushBulkSize) {
        this.flushBulkSize = flushBulkSize;
    }

    public void setMaxBatchSize(int maxBatchSize) {
        this.maxBatchSize = maxBatchSize;
    }

    public void upload(EventType type) {
        Log.i("ReportManager", "upload " + type.eventType + " flush=" + flushBulkSize + " batch=" + maxBatchSize);
    }
}
