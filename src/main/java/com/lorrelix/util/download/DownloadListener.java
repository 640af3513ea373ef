package com.lorrelix.util.download;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

/**
 * OkDownload's listener for the app's downloads: progress, completed, canceled, error and warn (a
 * task already running or pending), each on the main thread; start, connection and retry steps
 * are not needed.
 */
public abstract class DownloadListener extends DownloadListener3 {

    @Override
    protected void started(@NonNull DownloadTask task) {
    }

    @Override
    public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
    }

    @Override
    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
    }

    @Override
    protected void canceled(@NonNull DownloadTask task) {
    }
}
