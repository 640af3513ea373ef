/*
 * Adapts OkDownload's DownloadListener3 to on-prefixed hooks. The final started, progress,
 * completed, canceled and error overrides each forward to one hook, so subclasses cannot bypass
 * the forwarding. Subclasses must implement onEnd and onError. onStart, onProgress and onCanceled
 * do nothing by default, as do warn, connected and retry.
 */
package com.lorrelix.util.download;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;

/**
 * OkDownload's listener under the on-names: onStart when the task starts, onProgress, onEnd when
 * the file is complete, onCanceled, onError; each on the main thread.
 */
public abstract class DownloadCallback extends DownloadListener3 {

    protected void onStart(@NonNull DownloadTask task) {
    }

    public void onProgress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
    }

    /**
     * Runs only for a completed download; a failed one goes to onError instead.
     */
    protected abstract void onEnd(@NonNull DownloadTask task);

    protected void onCanceled(@NonNull DownloadTask task) {
    }

    protected abstract void onError(@NonNull DownloadTask task, @NonNull Exception e);

    @Override
    protected final void started(@NonNull DownloadTask task) {
        onStart(task);
    }

    @Override
    public final void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
        onProgress(task, currentOffset, totalLength);
    }

    @Override
    protected final void completed(@NonNull DownloadTask task) {
        onEnd(task);
    }

    @Override
    protected final void canceled(@NonNull DownloadTask task) {
        onCanceled(task);
    }

    @Override
    protected final void error(@NonNull DownloadTask task, @NonNull Exception e) {
        onError(task, e);
    }

    /**
     * Left empty, so a warn ending reaches none of the on-hooks; override it to react to such an
     * ending.
     */
    @Override
    protected void warn(@NonNull DownloadTask task) {
    }

    @Override
    public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
    }

    @Override
    public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
    }
}
