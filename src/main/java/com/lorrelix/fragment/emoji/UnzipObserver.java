/*
 * Delivers an emoji download's unpack result on the main thread. Success refreshes the pack's
 * state in the view and logs the host, failure closes the dialog, and an exception goes back to
 * the download listener's error path.
 */
package com.lorrelix.fragment.emoji;

import android.text.TextUtils;

import com.liulishuo.okdownload.DownloadTask;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.base.BaseObserver;
import com.lorrelix.baselibrary.utils.EventTracker;

class UnzipObserver extends BaseObserver<Boolean> {
    UnzipObserver(final EmojiDownloadListener downloadListener, final DownloadTask task) {
        this.downloadListener = downloadListener;
        this.task = task;
    }

    final EmojiDownloadListener downloadListener;
    final DownloadTask task;

    @Override
    public void onNext(Boolean success) {
        // Once the screen is destroyed the view is null, so the result is dropped without
        // tracking.
        if (downloadListener.presenter.getEmojiView() != null) {
            downloadListener.presenter.getEmojiView().showEmptyView();
            if (success) {
                if (!TextUtils.isEmpty(downloadListener.presenter.getAuthority())) {
                    new EventTracker(BaseApp.context).event("DownloadFileResult").param("emoji", downloadListener.presenter.getAuthority() + "_success").send();
                }
                downloadListener.presenter.getEmojiView().updateEmojiState(downloadListener.emojiInfo, downloadListener.isUpdate);
            } else {
                downloadListener.presenter.getEmojiView().dismissDialog();
            }
        }

    }

    @Override
    public void onError(Throwable e) {
        // The fixed message replaces the cause, so error tracking logs unzip fail for every
        // exception here.
        this.downloadListener.onError(task, new Exception("unzip fail"));
    }
}
