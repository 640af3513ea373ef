/*
 * Drives the emoji pack screen. It loads the server's pack list merged with packs found locally,
 * falls back to the local list alone on any failure, and downloads a pack or its update on click
 * or long click. An okdownload task's EmojiDownloadListener writes the offsets and host kept here,
 * while a 60 second timer cancels the download and flips a persisted flag that makes the next
 * attempt swap to a backup host. onDestroy tears down the request, download and timer and drops
 * the view, so later callbacks find it null.
 */
package com.lorrelix.fragment.emoji;

import android.net.Uri;
import android.text.TextUtils;
import android.view.emojicon.EmojiManager;
import android.view.emojicon.bean.EmojiBase;
import android.view.emojicon.bean.EmojiInfo;

import com.liulishuo.okdownload.DownloadTask;
import com.lorrelix.api.ApiClient;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.base.BaseObserver;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.RxUtils;
import com.lorrelix.emojicon.R;
import com.lorrelix.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class EmojiPresenter implements EmojiContracts.EmojiPresenter {

    private EmojiContracts.EmojiView emojiView;
    private Disposable requestDisposable;
    private Disposable timerDisposable;
    private DownloadTask downloadTask;
    /**
     * Persisted under EMOJI_BACKUP_URL so the timeout's choice survives a restart; when true,
     * download URLs pass through buildBackupUrl.
     */
    private boolean useBackupUrl;
    /**
     * Byte offsets and length of the current download, written by the listener, zeroed by
     * resetProgress and compared by isDownloadSlow.
     */
    private long startOffset = 0;
    private long currentOffset = 0;
    private long totalLength = 0;
    /**
     * Host of the last download URL, used as the key in result tracking events.
     */
    private String authority;
    private static final String TAG = "EmojiPresenter";

    public EmojiPresenter(EmojiContracts.EmojiView view) {
        this.emojiView = view;
        useBackupUrl = PrefsUtils.getBoolean("EMOJI_BACKUP_URL", false);
    }

    void resetProgress() {
        startOffset = 0;
        currentOffset = 0;
        totalLength = 0;
    }

    /**
     * Starts from the local packs and matches remote ones by EmojiInfo equality. A match is
     * flagged for update when the remote version is higher, for example remote 5 over local 3, and
     * takes the remote extra URL; unmatched remote packs are appended. A null or unsuccessful
     * response leaves the local list unchanged.
     */
    private List<EmojiInfo> mergeRemoteEmojis(EmojiBase emojiBase) throws Exception {
        List<EmojiInfo> emojiInfoList;
        emojiInfoList = EmojiManager.getLocalEmojis(emojiView.getContext());
        if (emojiBase != null && emojiBase.isSuccess()) {
               for (EmojiInfo emojiInfo : emojiBase.getData()) {
                   if (emojiInfoList.contains(emojiInfo)) {
                       EmojiInfo localEmoji = emojiInfoList.get(emojiInfoList.indexOf(emojiInfo));
                       if (emojiInfo.getVersion() > localEmoji.getVersion()) {
                           localEmoji.setNeedUpdate(true);
                       }
                       localEmoji.setExtraUrl(emojiInfo.getExtraUrl());
                   } else {
                       emojiInfoList.add(emojiInfo);
                   }
               }

        }
        return emojiInfoList;
    }

    private void emitLocalEmojis(ObservableEmitter emitter) throws Exception {
        try {
            emitter.onNext(EmojiManager.getLocalEmojis(emojiView.getContext()));
            emitter.onComplete();
        } catch (Exception e) {
            emitter.onError(e);
        }

    }


    private void loadLocalEmojis() {
        Observable.create((ObservableOnSubscribe<List<EmojiInfo>>) emitter -> {
            emitLocalEmojis(emitter);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<EmojiInfo>>() {
                    @Override
                    public void onNext(List<EmojiInfo> emojiInfos) {
                        try {
                            // A missing view or list goes to onError just like a thrown exception,
                            // so loading is hidden either way.
                            if (emojiView != null && emojiInfos != null) {
                                emojiView.showEmojiList(emojiInfos);
                                emojiView.hideLoading();
                            } else {
                                onError(new NullPointerException());
                            }
                        } catch (Exception e) {
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (emojiView != null) {
                            emojiView.showToast(e.getMessage());
                            emojiView.hideLoading();
                        }
                    }
                });

    }

    // After 60 seconds the download is cancelled and the backup URL setting is re-evaluated
    private void startTimeoutTimer() {
        // intervalRange with one item and a 60 second initial delay emits a single value, so the
        // handler runs once unless cancelTimeoutTimer disposes it first.
        timerDisposable = Observable.intervalRange(0, 1L, 60L, 1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(Long integer) {
                        if (downloadTask != null) {
                            downloadTask.cancel();
                            // If the backup host was in use and progress was slow, it switches
                            // back to the primary host. Otherwise the flag becomes true only when
                            // progress was slow, so a backup download that was not slow keeps the
                            // backup.
                            boolean isNeedChange = isDownloadSlow();
                            if (useBackupUrl) {
                                if (isNeedChange) {
                                    useBackupUrl = false;
                                }
                            } else {
                                useBackupUrl = isNeedChange;
                            }
                            PrefsUtils.putBoolean("EMOJI_BACKUP_URL", useBackupUrl);
                            Logger.debug(TAG, "isNeedChange = " + useBackupUrl);
                        }
                        if (emojiView != null) {
                            emojiView.showEmptyView();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug(TAG, "timeOut onError = " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        RxUtils.add(timerDisposable);

    }

    void cancelTimeoutTimer() {
        RxUtils.dispose(timerDisposable);
    }


    @Override
    public void onEmojiClick(final EmojiInfo emojiInfo) {
        startDownload(emojiInfo, emojiView, false);
    }

    @Override
    public void refreshList() {
        emojiView.showError("");
        // The error state is cleared before loading. A 10 second timeout or any failure in the
        // request or the merge falls back to the local list.
        requestDisposable = ApiClient.getInstance().get("http://saudi.ime-api.example/api/emoji")
                .subscribeOn(Schedulers.io())
                .timeout(10L, TimeUnit.SECONDS)
                .map(baseList -> mergeRemoteEmojis((EmojiBase) baseList))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<EmojiInfo>>() {
                    @Override
                    public void onNext(List<EmojiInfo> emojiInfos) {
                        try {
                            if (emojiView != null) {
                                emojiView.showEmojiList(emojiInfos);
                                emojiView.hideLoading();
                            }
                        } catch (Exception e) {
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadLocalEmojis();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onViewReady() {
        // Cancels any running download; onDestroy reuses this for teardown.
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }


    @Override
    public void onEmojiLongClick(EmojiInfo info) {
        startDownload(info, emojiView, true);
    }

    /**
     * For six pack names the version is forced to 5 and the download URL replaced; other names are
     * left as they are.
     */
    private void applyBuiltinUrls(List<EmojiInfo> infoList) {
        for (EmojiInfo info : infoList) {
            if ("iOS".equals(info.getName())) {
                info.setVersion(5);
                info.setDownloadUrl("http://asia.emoji-cdn.example/iOS_1634197668280.zip");
            } else if ("WhatsApp".equals(info.getName())) {
                info.setVersion(5);
                info.setDownloadUrl("http://asia.emoji-cdn.example/WhatsApp_1634197629181.zip");
            } else if ("Facebook".equals(info.getName())) {
                info.setVersion(5);
                info.setDownloadUrl("http://asia.emoji-cdn.example/Facebook_1634197671158.zip");
            } else if ("emojione".equals(info.getName())) {
                info.setVersion(5);
                info.setDownloadUrl("http://asia.emoji-cdn.example/emojione_1634197672083.zip");
            } else if ("samsung".equals(info.getName())) {
                info.setVersion(5);
                info.setDownloadUrl("http://asia.emoji-cdn.example/samsung_1634197636579.zip");
            } else if ("twitter".equals(info.getName())) {
                info.setVersion(5);
                info.setDownloadUrl("http://asia.emoji-cdn.example/twitter_1634197630709.zip");
            }

        }
    }


    /**
     * Uses the first two urlConvert entries as a host pair and swaps whichever one the URL
     * contains, so repeated calls alternate; with no pair or no match the URL is returned
     * unchanged.
     */
    private String buildBackupUrl(EmojiInfo emojiInfo, String url) {
        if (emojiInfo == null) return url;
        if (emojiInfo.getUrlConvert() == null || emojiInfo.getUrlConvert().size() < 2)
            return url;
        String listenUrl = emojiInfo.getUrlConvert().get(0);
        String backupUrl = emojiInfo.getUrlConvert().get(1);
        String backup;
        if (url.contains(listenUrl)) {
            backup = url.replace(listenUrl, backupUrl);
        } else if (url.contains(backupUrl)) {
            backup = url.replace(backupUrl, listenUrl);
        } else {
            backup = url;
        }
        Logger.debug(TAG, "getBackupUrl =" + backup);
        return backup;
    }

    // Slow when at most 5% of the file was downloaded
    private boolean isDownloadSlow() {
        // An unknown length counts as slow. Example: 40,000 of 1,000,000 bytes since the start
        // offset gives 0.04, which is at or below 0.05, so slow.
        if (totalLength == 0) return true;
        return (double) (currentOffset - startOffset) / totalLength <= 0.05;
    }

    private void startDownload(final EmojiInfo emojiInfo, EmojiContracts.EmojiView emojiView, boolean isUpdate) {
        String filesDir = EmojiManager.context.getFilesDir().getAbsolutePath();
        final String folder = filesDir + "/emoji/";
        // Full downloads are saved as name.zip and updates as name_update.zip inside files/emoji.
        final String path = folder + emojiInfo.getName() + (isUpdate ? "_update.zip" : ".zip");
        // Stops before any file is written when the name would resolve outside the emoji folder or
        // into a subfolder.
        if (!isDirectChild(folder, emojiInfo.getName() + (isUpdate ? "_update.zip" : ".zip"))) {
            return;
        }


        // Updates need the extra URL and full downloads need the download URL; if it is missing,
        // nothing happens and no event is sent.
        if ((isUpdate && TextUtils.isEmpty(emojiInfo.getExtraUrl()))
                || (!isUpdate && TextUtils.isEmpty(emojiInfo.getDownloadUrl()))) {
            return;
        }
        new EventTracker(BaseApp.context).event("emoji").param(isUpdate ? "update" : "download", isUpdate ? "update" : "download").send();


        String downloadUrl = isUpdate ? emojiInfo.getExtraUrl() : emojiInfo.getDownloadUrl();
        if (useBackupUrl) {
            downloadUrl = buildBackupUrl(emojiInfo, downloadUrl);
        }
        Logger.debug(TAG, "downloadUrl = " + downloadUrl);

        if (this.emojiView != null) {
            this.emojiView.onDownloadFailed(BaseApp.context.getResources().getString(R.string.downloading));

        }
        authority = Uri.parse(downloadUrl).getAuthority();
        // Cancelling before starting keeps only one timeout running, tied to the newest download.
        cancelTimeoutTimer();
        startTimeoutTimer();
        // setPassIfAlreadyCompleted(false) downloads again even if a finished file exists, and
        // progress is reported at most every 30 ms.
        downloadTask = new DownloadTask.Builder(downloadUrl, new File(folder))
                .setFilename(emojiInfo.getName() + (isUpdate ? "_update.zip" : ".zip"))
                .setMinIntervalMillisCallbackProcess(30).setPassIfAlreadyCompleted(false).build();

        downloadTask.enqueue(new EmojiDownloadListener(this, path, folder, isUpdate, emojiInfo));
    }

    /**
     * Resolves both paths canonically and accepts only when the target's parent is the folder
     * itself. Example: x.zip passes, while ../x.zip resolves to the parent directory and fails; an
     * IOException also fails.
     */
    private static boolean isDirectChild(String folder, String fileName) {
        try {
            File base = new File(folder).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            return base.equals(target.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    EmojiContracts.EmojiView getEmojiView() {
        return emojiView;
    }

    String getAuthority() {
        return authority;
    }

    long getStartOffset() {
        return startOffset;
    }

    void setStartOffset(long startOffset) {
        this.startOffset = startOffset;
    }

    long getTotalLength() {
        return totalLength;
    }

    void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    void setCurrentOffset(long currentOffset) {
        this.currentOffset = currentOffset;
    }

    @Override
    public void onDestroy() {
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        onViewReady();
        cancelTimeoutTimer();
        if (emojiView != null) {
            emojiView.hideLoading();
            emojiView.showEmptyView();
            // Nulling the view after the final updates lets pending listener and observer
            // callbacks detect the closed screen through their null checks.
            emojiView = null;
        }

    }
}
