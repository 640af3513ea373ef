package com.lorrelix.util;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;

/** Reports how fast a file came down: its size over the time it took, in kB/s, by kind of file. */
public class DownloadSpeedReporter {

    public static void report(long durationMs, long size, String type) {
        if (durationMs <= 0 || size <= 0) {
            return;
        }
        new EventTracker(BaseApp.context)
                .event("DownloadSpeed")
                .add(type, String.valueOf(size * 1000 / 1024 / durationMs))
                .report();
    }
}
