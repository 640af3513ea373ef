package com.lorrelix.api;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;

/**
 * Request latencies of the app's server calls: once started, ApiClient adds each answered
 * request's time; flush reports their count and average and starts over.
 */
public class LatencyUtils {
    private static final LatencyUtils INSTANCE = new LatencyUtils();
    private boolean started;
    private int count;
    private long totalMs;

    public static LatencyUtils getInstance() {
        return INSTANCE;
    }

    public synchronized void start() {
        started = true;
    }

    synchronized void add(long ms) {
        if (started) {
            count++;
            totalMs += ms;
        }
    }

    public synchronized void flush() {
        if (count > 0) {
            new EventTracker(BaseApp.context).event("api_latency")
                    .param("count", count).param("avg_ms", totalMs / count).send();
        }
        count = 0;
        totalMs = 0;
    }
}
