/*
 * Receives the progress and outcome callbacks of one sticker album zip download and feeds them
 * back into the presenter that started it. Progress callbacks write offsets into the presenter's
 * shared counters, which its timeout check reads. Cancel, error and completion each reset those
 * counters and stop the presenter's timer. On completion the zip is unpacked into the expression
 * directory, the album is placed after the highest stored position and its database record is
 * replaced. The insert result then reaches the presenter on the main thread through
 * ResultObserver.
 */
package com.lorrelix.pic.download;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.DownloadTask;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.base.BaseObserver;
import com.lorrelix.baselibrary.utils.FileCopyUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.pic.expression.ExpressionAlbumManager;
import com.lorrelix.pic.expression.ExpressionDbHelper;
import com.lorrelix.pic.model.GifAlbum;
import com.lorrelix.pic.util.ExpressionFileUtil;
import com.lorrelix.util.DownloadSpeedReporter;
import com.lorrelix.util.Logger;
import com.lorrelix.util.download.DownloadListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import stats.AlbumDownloadStats;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;

class GifDownloadListener extends DownloadListener {
    final GifAlbum album;
    final int position;
    final GifDownloadPresenter presenter;

    GifDownloadListener(GifDownloadPresenter presenter, final GifAlbum album, int position) {
        this.presenter = presenter;
        this.album = album;
        this.position = position;
    }

    @Override
    public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
        Logger.debug(GifDownloadPresenter.TAG, "progress =" + currentOffset);
        // Only the first nonzero offset is kept as the start, so a resumed download measures
        // progress from where it resumed; a zero offset leaves it open for the next callback.
        if (presenter.startOffset == 0) {
            presenter.startOffset = currentOffset;
        }
        if (presenter.totalLength == 0) {
            presenter.totalLength = totalLength;
        }
        presenter.downloadedBytes = currentOffset;
        // An unknown length of zero yields 0 instead of dividing by zero; 300 of 1200 bytes gives
        // 25.
        int progress = totalLength == 0 ? 0 : (int) (currentOffset * 100 / totalLength);
        if (presenter.view != null) {
            presenter.view.updateProgress(progress);
        }
    }

    @Override
    protected void canceled(@NonNull DownloadTask task) {
        Logger.debug(GifDownloadPresenter.TAG, "canceled");
        super.canceled(task);
        // Tracking only happens once startDownload has set a non-empty host.
        if (!TextUtils.isEmpty(presenter.urlHost)) {
            new EventTracker(BaseApp.context)
                    .event("DownloadFileResult")
                    .param("express", presenter.urlHost + "_canceled")
                    .send();
        }
        presenter.resetProgress();
        presenter.cancelTimeoutTimer();
    }

    @Override
    protected void completed(@NonNull DownloadTask task) {
        Logger.debug(GifDownloadPresenter.TAG, "completed");
        if (presenter.view != null) {
            presenter.view.hideLoading();
        }
        presenter.resetProgress();
        presenter.cancelTimeoutTimer();
        try {
            // With no file there is nothing to unpack, and the presenter's onDownloadFinished is
            // not called on this path.
            if (task.getFile() == null) {
                return;
            }
            ExpressionAlbumManager.getInstance(BaseApp.context);
            // The album's existing folder is removed before the new archive is unpacked into the
            // shared expression directory.
            ExpressionAlbumManager.deleteAlbumDir(BaseApp.context, album.getName());
            // Measured from the startTime set in startDownload, before unzipping, and reported
            // together with the archive's size.
            presenter.downloadDuration = System.currentTimeMillis() - presenter.startTime;
            DownloadSpeedReporter.report(presenter.downloadDuration, task.getFile().length(), "emoji");
            if (!FileCopyUtils.unzip(new FileInputStream(task
                    .getFile()), ExpressionFileUtil.getExpressionDir(BaseApp.context), true)) {
                // A failed unzip takes the same path as a network error, so the view shows the
                // message and failure stats are recorded.
                error(task, new Exception("unzip fail"));
                return;
            }
            File file = new File(ExpressionFileUtil.getExpressionDir(BaseApp.context));
            file.setLastModified(System.currentTimeMillis());
            // Positions 1, 4 and 2 give the new album 5, and an empty list gives 1; a null list
            // leaves its position unchanged.
            List<GifAlbum> ExpressAlbums = ExpressionAlbumManager.getInstance(BaseApp.context).getDistinctDbAlbums(BaseApp.context, false);
            if (ExpressAlbums != null) {
                int maxPosition = 0;
                for (GifAlbum album : ExpressAlbums) {
                    maxPosition = Math.max(maxPosition, album.getExpressPosition());
                }
                this.album.setExpressPosition(maxPosition + 1);
            }
            ExpressionDbHelper dbHelper = new ExpressionDbHelper(BaseApp.context);
            // Deleting before inserting replaces any stored record of the album, and the insert's
            // result is observed on the main thread so the view can be updated.
            dbHelper.deleteAlbum(dbHelper.getReadableDatabase(), album);
            dbHelper.insertAlbum(album, false).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ResultObserver(this));
        } catch (final Exception e) {
            e.printStackTrace();
            presenter.onDownloadFinished(false, position, album);
        }
    }

    /**
     * Forwards the insert's boolean result with the listener's position and album; an insert error
     * is reported as a failed download.
     */
    class ResultObserver extends BaseObserver<Boolean> {

        final GifDownloadListener listener;

        ResultObserver(GifDownloadListener listener) {
            this.listener = listener;
        }

        @Override
        public void onNext(Boolean success) {
            if (!TextUtils.isEmpty(presenter.urlHost)) {
                new EventTracker(BaseApp.context)
                        .event("DownloadFileResult")
                        .param("express", presenter.urlHost + "_success")
                        .send();
            }
            presenter.onDownloadFinished(success, listener.position, listener.album);
        }

        @Override
        public void onError(Throwable e) {
            presenter.onDownloadFinished(false, listener.position, listener.album);
        }
    }

    @Override
    protected void error(@NonNull DownloadTask task, @NonNull Exception e) {
        if (presenter.view != null) {
            presenter.view.hideLoading();
            presenter.view.showError(e.getMessage());
        }
        if (!TextUtils.isEmpty(presenter.urlHost)) {
            new EventTracker(BaseApp.context)
                    .event("DownloadFileResult")
                    .param("express", presenter.urlHost + "_error")
                    .send();
            // For a host "a.b.c" the detail event carries "a|" followed by the error message.
            String[] split = presenter.urlHost.split("\\.");
            // A host made only of dots splits into an empty array, which this check skips.
            if (split.length > 0) {
                new EventTracker(BaseApp.context)
                        .event("DownloadFileDetail")
                        .param("express", split[0] + "|" + e.getMessage())
                        .send();
            }
        }
        AlbumDownloadStats.onDownloadFailed(BaseApp.context, album.getName());
        presenter.resetProgress();
        presenter.cancelTimeoutTimer();
    }

    /**
     * Warnings are ignored.
     */
    @Override
    protected void warn(@NonNull DownloadTask task) {

    }
}
