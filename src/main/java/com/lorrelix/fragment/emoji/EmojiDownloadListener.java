/*
 * Receives okdownload callbacks for one emoji pack download and keeps the presenter's progress
 * fields and view in step with it. Progress callbacks store offsets on the presenter and update
 * the view's percentage. On completion, the progress state and timeout are cleared, the zip is
 * unpacked on an IO thread, and the result is handed to UnzipObserver on the main thread. The
 * cancel and error paths clear the same state and send tracking events keyed by the download host.
 */
package com.lorrelix.fragment.emoji;

import android.text.TextUtils;
import android.view.emojicon.bean.EmojiInfo;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.DownloadTask;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.FileCopyUtils;
import com.lorrelix.baselibrary.utils.JsonUtil;
import com.lorrelix.util.Logger;
import com.lorrelix.util.download.DownloadCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;

class EmojiDownloadListener extends DownloadCallback {
    EmojiDownloadListener(final EmojiPresenter presenter, final String path, final String folder, final boolean isUpdate, final EmojiInfo emojiInfo) {
        this.presenter = presenter;
        this.path = path;
        this.folder = folder;
        this.isUpdate = isUpdate;
        this.emojiInfo = emojiInfo;
    }

    final EmojiPresenter presenter;
    final String path;
    final String folder;
    final boolean isUpdate;
    final EmojiInfo emojiInfo;

    @Override
    public void onProgress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
        Logger.debug("EmojiPresenter", "progress =" + currentOffset);
        // An offset is stored only while the presenter still holds zero, so after resetProgress
        // the first non-zero offset and length stick; the timeout compares them to judge progress.
        if (presenter.getStartOffset() == 0) {
            presenter.setStartOffset(currentOffset);
        }
        if (presenter.getTotalLength() == 0) {
            presenter.setTotalLength(totalLength);
        }
        presenter.setCurrentOffset(currentOffset);
        if (presenter.getEmojiView() != null) {
            if (totalLength != 0) {
                // Example: 250,000 of 1,000,000 bytes gives 25; a zero length shows 0 instead of
                // dividing by zero.
                int progress = (int) (currentOffset * 100 / totalLength);
                presenter.getEmojiView().setProgress(progress);
            } else {
                presenter.getEmojiView().setProgress(0);
            }
        }
    }

    @Override
    protected void onEnd(@NonNull DownloadTask task) {
        // Disposing the timer first keeps the 60 second timeout from firing while the finished
        // file is being unpacked.
        presenter.resetProgress();
        presenter.cancelTimeoutTimer();
        Observable.just(task)
                .subscribeOn(Schedulers.io())
                .map(task1 -> unzip(path, folder, isUpdate, emojiInfo, task1))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new UnzipObserver(this, task));
    }


    @Override
    protected void onCanceled(@NonNull DownloadTask task) {
        super.onCanceled(task);
        Logger.debug("EmojiPresenter", "canceled");
        presenter.resetProgress();
        presenter.cancelTimeoutTimer();
        if (!TextUtils.isEmpty(presenter.getAuthority())) {
            new EventTracker(BaseApp.context).event("emoji").param("total_result", presenter.getAuthority() + "_canceled").send();
        }
    }

    @Override
    protected void onError(@NonNull DownloadTask task, @NonNull Exception e) {
        Logger.debug("EmojiPresenter", "error: " + e.getMessage());
        if (presenter.getEmojiView() != null) {
            presenter.getEmojiView().dismissDialog();
            presenter.getEmojiView().showEmptyView();
        }

        new EventTracker(BaseApp.context).event("emoji").param(isUpdate ? "update" : "download", "download_fail").send();
        if (!TextUtils.isEmpty(presenter.getAuthority())) {
            new EventTracker(BaseApp.context).event("DownloadFileResult").param("emoji", presenter.getAuthority() + "_error").send();
            // Only the first dot-separated label of the host is logged with the error text; for
            // example, cdn.example.org becomes cdn.
            String[] authorities = presenter.getAuthority().split("\\.");
            if (authorities.length > 0) {
                new EventTracker(BaseApp.context).event("DownloadFileDetail").param("emoji", authorities[0] + "|" + e.getMessage()).send();
            }
        }
        presenter.resetProgress();
        presenter.cancelTimeoutTimer();
    }

    /**
     * Runs off the main thread. It unpacks the zip into the emoji folder, deletes the zip, then
     * reads the pack's info.json to copy its version onto emojiInfo. A throw while opening or
     * unpacking the zip reaches UnzipObserver.onError and skips the delete. A missing or
     * unreadable info.json is ignored, and the unpack result is still returned.
     */
    private static Boolean unzip(String path, String folder, boolean isUpdate, EmojiInfo emojiInfo, DownloadTask file) throws Exception {
        File f = new File(path);
        boolean success = FileCopyUtils.unzip(new FileInputStream(f), folder, true);
        if (!success) {
            new EventTracker(BaseApp.context).event("emoji").param(isUpdate ? "update" : "download", "upzip_fail").send();
        }
        f.delete();
        try (FileReader reader = new FileReader(folder + "/" + emojiInfo.getName() + "/info.json")) {
            EmojiInfo newEmoji = JsonUtil.getInstance()
                    .fromJson(reader, EmojiInfo.class);
            // needUpdate becomes true only when the unpacked version is below the one held before,
            // for example 4 against 5; equal versions clear it.
            emojiInfo.setNeedUpdate(newEmoji.getVersion() < emojiInfo.getVersion());
            emojiInfo.setVersion(newEmoji.getVersion());
        } catch (Exception e) {

        }
        return success;
    }
}
