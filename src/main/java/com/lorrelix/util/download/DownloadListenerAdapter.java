package com.lorrelix.util.download;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

/**
 * An OkDownload listener whose callbacks do nothing unless overridden: a download's start, its
 * progress, and its end (completed, canceled or failed).
 */
public class DownloadListenerAdapter extends DownloadListener3 {

    @Override
    protected void started(@NonNull DownloadTask task) {
    }

    @Override
    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
    }

    @Override
    protected void completed(@NonNull DownloadTask task) {
    }

    @Override
    protected void canceled(@NonNull DownloadTask task) {
    }

    @Override
    protected void error(@NonNull DownloadTask task, @NonNull Exception e) {
    }

    @Override
    protected void warn(@NonNull DownloadTask task) {
    }

    @Override
    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
    }

    @Override
    public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
    }
}
