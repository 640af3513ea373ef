/*
 * Starts album zip downloads for a view, attaches a GifDownloadListener to each task and reports
 * the final result to the view, the event bus and statistics. The listener writes the
 * package-visible progress fields and calls resetProgress, cancelTimeoutTimer and
 * onDownloadFinished. A 60-second timer reads those fields to decide whether the download was
 * slow. A stored preference decides whether the next download swaps the URL host for the album's
 * alternate, and the timer updates that preference. detachView drops the view so later callbacks
 * skip UI updates.
 */
package com.lorrelix.pic.download;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.DownloadTask;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.RxUtils;
import com.lorrelix.ime.util.ImageSendKt;
import com.lorrelix.pic.model.GifAlbum;
import com.lorrelix.pic.util.ExpressionFileUtil;
import com.lorrelix.softkeyboard.view.InputTestActivity;
import com.lorrelix.util.Logger;

import events.ExpressionChangeEvent;
import stats.AlbumDownloadStats;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class GifDownloadPresenter implements GifDownloadContract.Presenter {
    static final String TAG = "GifDownloadPresenter";
    private Disposable timeoutDisposable;
    /**
     * Written by the listener's progress callback, read by isDownloadSlow and zeroed by
     * resetProgress.
     */
    long startOffset = 0;
    long downloadedBytes = 0;
    long totalLength = 0;
    private boolean useBackupUrl;
    GifDownloadContract.View2 view;
    /**
     * Authority of the latest download URL, used as the tracking prefix; when it is empty, no
     * result events are sent.
     */
    String urlHost = "";

    private DownloadTask downloadTask;

    long startTime;
    long downloadDuration;

    public GifDownloadPresenter(GifDownloadContract.View2 view) {
        this.view = view;
        // Read once here; later changes come from the timeout timer, which updates both this field
        // and the preference.
        useBackupUrl = PrefsUtils.getBoolean("EXPRESS_BACKUP_URL", false);
    }

    @Override
    public void detachView() {
        // Disposing the timer stops it from cancelling the task or touching the view; the download
        // itself keeps running.
        cancelTimeoutTimer();
        view = null;
    }

    @Override
    public void startDownload(GifAlbum gifAlbum, int position, String from, String group) {
        if (view != null) {
            view.showLoading();
        }
        AlbumDownloadStats.onDownloadStart(BaseApp.context, gifAlbum.getName(), from, group);

        startTime = System.currentTimeMillis();
        File desFile = new File(ExpressionFileUtil.getExpressionDir(BaseApp.context));
        startTimeoutTimer();
        String downloadUrl = gifAlbum.getDownloadUrl();
        if (useBackupUrl) {
            // An empty backup result falls back to the album's own URL below, while the authority
            // parsed from an empty string is null, so no events are tracked.
            downloadUrl = getBackupUrl(gifAlbum, downloadUrl);
        }
        Logger.debug(TAG, "downloadUrl = " + downloadUrl);
        Uri uri = Uri.parse(downloadUrl);
        urlHost = uri.getAuthority();
        // Saved as "<album name>.zip" in the expression directory, with progress callbacks at most
        // every 30 ms, and downloaded again even if that file already completed.
        downloadTask = new DownloadTask.Builder(TextUtils.isEmpty(downloadUrl) ? gifAlbum.getDownloadUrl() : downloadUrl, desFile)
                .setFilename(gifAlbum.getName() + ".zip")
                .setMinIntervalMillisCallbackProcess(30).setPassIfAlreadyCompleted(false).build();
        downloadTask.enqueue(new GifDownloadListener(this, gifAlbum, position));
    }

    @Override
    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    /**
     * The updated flag, the view callback and both click events happen for either outcome; only
     * success posts the change event, launches the activity, records stats and notifies.
     */
    void onDownloadFinished(boolean success, int position, GifAlbum album) {
        if (success) {
            EventBus.getDefault().post(new ExpressionChangeEvent(1, album.getName()));
            InputTestActivity.launch(BaseApp.context);
            AlbumDownloadStats.onDownloadSuccess(BaseApp.context, album.getName());
            ImageSendKt.notifyAlbumDownloaded(album.getName(), null);
        }
        PrefsUtils.putBoolean(BaseApp.context, "IS_EXPRESSION_UPDATED", true);
        if (view != null) {
            view.onDownloadResult(success, position, album);
        }
        new EventTracker(BaseApp.context)
                .event("onClickActionInGifs")
                .param("StickerPackDownloadTimes", album.getName())
                .send();
        new EventTracker(BaseApp.context)
                .event("onClickActionInGifsOnline")
                .param("StickerPackDownloadTimes", album.getName())
                .send();
    }

    // Swaps the two hosts of the album's URL conversion pair; empty when the URL contains neither.
    private String getBackupUrl(GifAlbum gifAlbum, String downloadUrl) {
        if (gifAlbum == null) return downloadUrl;
        if (gifAlbum.getUrlConvert() == null || gifAlbum.getUrlConvert().size() < 2)
            return downloadUrl;
        String src = gifAlbum.getUrlConvert().get(0);
        String dest = gifAlbum.getUrlConvert().get(1);
        String result = "";
        // With the pair ("a", "b"), a URL containing "a" gets "b", and one containing only "b"
        // gets "a"; src is checked first.
        if (downloadUrl.contains(src)) {
            result = downloadUrl.replace(src, dest);
        } else if (downloadUrl.contains(dest)) {
            result = downloadUrl.replace(dest, src);
        }
        Logger.debug(TAG, "getBackupUrl =" + result);
        return result;
    }

    /**
     * Slow means at most 10% of the total fetched since the first offset: 90 new bytes of 1000
     * gives 0.09, so slow; no progress yet also counts as slow.
     */
    private boolean isDownloadSlow() {
        if (totalLength == 0) {
            return true;
        }
        return (double) (downloadedBytes - startOffset) / totalLength <= 0.1;
    }

    void resetProgress() {
        startOffset = 0;
        downloadedBytes = 0;
        totalLength = 0;
    }

    // Fires once after 60 seconds: cancels a still running download and updates the backup URL preference.
    private void startTimeoutTimer() {
        // Only one timer runs per presenter, so a new download restarts the 60 seconds.
        cancelTimeoutTimer();
        // Emits a single value 0 after a 60-second delay and then completes; the disposable is
        // also registered through RxUtils.
        RxUtils.add(timeoutDisposable = Observable.intervalRange(0L, 1L, 60L, 1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(@NonNull Long aLong) {
                        // The listener disposes this timer on completion, error or cancel, so it
                        // fires only when none of those arrived within 60 seconds.
                        if (downloadTask != null) {
                            downloadTask.cancel();
                            boolean isNeedChange = isDownloadSlow();
                            // With the backup in use, a slow download turns it off and a fast one
                            // keeps it; without it, only a slow download turns it on, so the next
                            // attempt uses the other host.
                            if (useBackupUrl) {
                                if (isNeedChange) {
                                    useBackupUrl = false;
                                }
                            } else {
                                useBackupUrl = isNeedChange;
                            }
                            PrefsUtils.putBoolean("EXPRESS_BACKUP_URL", useBackupUrl);
                            Logger.debug(TAG, "isNeedChange = " + useBackupUrl);
                        }
                        if (view != null) {
                            view.hideLoading();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.debug(TAG, "timeOut onError = " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }

    void cancelTimeoutTimer() {
        RxUtils.dispose(timeoutDisposable);
    }

}
