package com.lorrelix.reporterlibrary;

import android.util.Log;

/**
 * Sends the statistics records in batches. The statistics backend is not part of this program:
 * the records went to the log when they were tracked (EventReporter), so an upload has nothing to
 * send and only notes its batch settings.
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
        Log.i("ReportManager", "upload " + type.eventType + " (bulk " + flushBulkSize + ", batch " + maxBatchSize + ")");
    }
}
