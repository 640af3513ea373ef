/*
 * Downloads a skin archive, unpacks it into the app's skin folder and keeps installed skins up to
 * date, reporting progress and results to a DownloadView and to analytics events. downloadSkin
 * queues an okdownload task and starts a 60 second watchdog. When the task ends, it unzips the
 * archive on the io scheduler before notifying the view on the main thread. prepareSkin reuses an
 * existing folder or zip and then runs downloadSkinUpdate, which asks the service for the skin's
 * latest version and merges an update archive when its version code is higher. The download
 * callbacks and the watchdog share the progress offsets, the current task and the backup-url flag;
 * the watchdog toggles that persisted flag when progress stalls.
 */
package com.lorrelix.skin.download;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.DownloadTask;
import com.lorrelix.api.ApiClient;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.base.BaseObserver;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.FileCopyUtils;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.RxUtils;
import com.lorrelix.gifts.TaskAccountUtil;
import com.lorrelix.softkeyboard.skin.BaseResp;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.util.DownloadSpeedReporter;
import com.lorrelix.util.Logger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

public abstract class BaseDownloadPresenter implements DownloadContract.DownloadPresenter {
    private static final String TAG = "DownLoadSkinPresenter";

    private DownloadContract.DownloadView view;
    /**
     * Names of skins with an update check in flight; an entry blocks a second check for the same
     * skin and is removed when the update stream is disposed.
     */
    private Map<String, Boolean> updatingSkins = new HashMap<>();
    /**
     * Only one update stream is kept, so starting a new check disposes the previous one.
     */
    private Disposable updateDisposable;
    private Disposable timeoutDisposable;
    /**
     * Set in onStart and used after the download to compute downloadDuration for the speed report.
     */
    private long startTime;
    private long downloadDuration;

    /**
     * Read from and written back to the SKIN_BACKUP_URL preference, so the chosen url variant
     * carries over to later presenters.
     */
    private boolean useBackupUrl;
    /**
     * Authority of the last download url, used as the prefix of the DownloadFileResult event
     * values.
     */
    private String downloadHost;
    private DownloadTask downloadTask;
    /**
     * Progress snapshot of the current download: the first offset, the latest offset and the total
     * length, all reset to zero by clearProgressStats when a download ends, fails or is cancelled.
     */
    private long firstOffset = 0L;
    private long currentOffset = 0L;
    private long totalLength = 0L;


    public BaseDownloadPresenter(DownloadContract.DownloadView view) {
        this.view = view;
        useBackupUrl = PrefsUtils.getBoolean("SKIN_BACKUP_URL", false);
    }

    /**
     * Swaps between the two url variants in the skin's urlConvert pair. With the pair ["old",
     * "new"], a url containing old has it replaced by new, and one containing only new has it
     * replaced by old. A url containing neither becomes an empty string, while a null skin or a
     * pair shorter than two leaves the url unchanged.
     */
    private String convertToBackupUrl(Skin skin, String downloadUrl) {
        if (skin == null) {
            return downloadUrl;
        }
        List<String> urlConvert = skin.getUrlConvert();
        if (urlConvert == null || urlConvert.size() < 2) {
            return downloadUrl;
        }
        String oldString = urlConvert.get(0);
        String newString = urlConvert.get(1);
        String result;
        if (downloadUrl.contains(oldString)) {
            result = downloadUrl.replace(oldString, newString);
        } else if (downloadUrl.contains(newString)) {
            result = downloadUrl.replace(newString, oldString);
        } else {
            result = "";
        }
        Logger.debug(TAG, "getBackupUrl =" + result);
        return result;
    }


    // true when at most 10% of the file arrived since the first progress callback
    private boolean isProgressStalled() {
        // A zero total means no progress callback has arrived, and that is treated as stalled.
        if (totalLength == 0) return true;
        // For example, first offset 100, current 900 and total 10000 give 0.08, which counts as
        // stalled; a current offset of 1200 gives 0.11, which does not.
        double offsetPercent = (currentOffset - firstOffset) / (double) totalLength;
        return offsetPercent <= 0.1;
    }

    private static boolean isInsideSkinDir(String path) {
        try {
            // Both paths are resolved canonically, so a name whose .. segments lead outside the
            // skin directory fails the check.
            String base = new File(FileUtils.getSkinDir(BaseApp.context)).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The appended separator makes a sibling folder whose name merely starts with the
            // directory name fail as well.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved is rejected.
            return false;
        }
    }

    private static Skin extractSkin(BaseResp resp) throws Exception {
        if (resp == null || resp.data == null || resp.data.skin == null) {
            // Returning null from the map in downloadSkinUpdate ends that stream through onError
            // under RxJava 2, and the observer there treats that like completion.
            return null;
        }
        return (Skin) resp.data.skin;
    }

    @Override
    public void detach() {
        // Disposes the update stream and the watchdog and drops the view; a running okdownload
        // task is not cancelled here, but its callbacks skip view calls once view is null.
        RxUtils.dispose(updateDisposable);
        RxUtils.dispose(timeoutDisposable);
        view = null;
    }

    @Override
    public void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.cancel();
        }
    }

    @Override
    public void reportSelectSkin(Skin skin) {
        EventTracker tracker = new EventTracker(BaseApp.context);
        // A null skin is reported under the name default.
        String skinName = skin == null ? "default" : skin.getReportName();
        tracker.setEvent("onSelectSkin")
                .addParam("skin", skinName)
                .report();
    }

    @Override
    public void prepareSkin(Skin currentSkin) {
        // The skin folder is named after the skin, with its archive beside it as name.zip; both
        // must resolve inside the skin directory or nothing happens.
        String rootFile = FileUtils.getSkinDir(BaseApp.context) + currentSkin.getName();
        String zipFile = rootFile + ".zip";
        if (!isInsideSkinDir(rootFile) || !isInsideSkinDir(zipFile)) {
            return;
        }
        File skinFile = new File(rootFile);
        // An existing folder is loaded into the skin. If it passes the validity check, the update
        // check runs; otherwise the folder is deleted and a leftover zip is tried next.
        if (skinFile.exists()) {
            currentSkin.copy(SkinManager.loadSkin(BaseApp.context, currentSkin.getName()));
            boolean hasInstalled = SkinManager.isSkinValid(BaseApp.context, currentSkin);
            if (hasInstalled) {
                downloadSkinUpdate(currentSkin, rootFile);
                return;
            } else {
                FileUtils.deleteDir(skinFile);
            }
        }
        File zipFileObj = new File(zipFile);
        if (zipFileObj.exists()) {
            // A leftover archive is unpacked into the folder and then the update check runs. An
            // archive that fails to unzip is deleted, and when neither folder nor zip exists the
            // method returns without notifying the view.
            boolean success = FileCopyUtils.unzipFile(zipFile, rootFile);
            if (success) {
                downloadSkinUpdate(currentSkin, rootFile);
                return;
            } else {
                zipFileObj.delete();
            }
        }
    }

    @Override
    public void downloadSkin(Skin newSkin) {
        // VIP skins are recorded with the account task helper before the download starts.
        if (newSkin.isVip_only()) {
            TaskAccountUtil.getInstance().saveDownloadVipSkin(newSkin.getName());
        }
        File downloadDir = new File(FileUtils.getSkinDir(BaseApp.context));
        String skinZip = newSkin.getName() + ".zip";
        String rootFile = FileUtils.getSkinDir(BaseApp.context) + newSkin.getName();
        String zipFile = rootFile + ".zip";
        // A name resolving outside the skin directory is reported to the view as a failed
        // download, without starting the task or the watchdog.
        if (!isInsideSkinDir(rootFile) || !isInsideSkinDir(zipFile)) {
            if (view != null) {
                view.hideProgress();
                view.onDownloadFailed();
            }
            return;
        }
        // The watchdog starts before the task is queued, so its 60 seconds include connection
        // time.
        startTimeoutTimer();
        String downloadUrl = newSkin.getUrl();
        // When the persisted flag is set, the url goes through the urlConvert swap before the host
        // is taken, so events name the host actually used.
        if (useBackupUrl) {
            downloadUrl = convertToBackupUrl(newSkin, downloadUrl);
        }
        downloadHost = Uri.parse(downloadUrl).getAuthority();
        Logger.debug(TAG, "downloadUrl = " + downloadUrl);
        // The archive is written as name.zip directly into the skin directory.
        // setPassIfAlreadyCompleted(false) makes okdownload fetch it even when a completed copy
        // exists, and progress callbacks arrive at most every 30 ms.
        downloadTask = new DownloadTask.Builder(downloadUrl, downloadDir)
                .setFilename(skinZip)
                .setMinIntervalMillisCallbackProcess(30)
                .setPassIfAlreadyCompleted(false)
                .build();
        downloadTask.enqueue(new com.lorrelix.util.download.DownloadCallback() {
            @Override
            public void onProgress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                Logger.debug(TAG, "progress =" + currentOffset);
                // Only the first non-zero offset and the first length are kept as the baseline for
                // isProgressStalled; later callbacks update only currentOffset.
                if (BaseDownloadPresenter.this.firstOffset == 0L) {
                    BaseDownloadPresenter.this.firstOffset = currentOffset;
                }
                if (BaseDownloadPresenter.this.totalLength == 0L) {
                    BaseDownloadPresenter.this.totalLength = totalLength;
                }
                BaseDownloadPresenter.this.currentOffset = currentOffset;
                if (view != null) {
                    if (totalLength != 0) {
                        // The percentage is computed in long before the cast; for example,
                        // 3,000,000 of 12,000,000 bytes gives 25. An unknown total shows 0.
                        int progress = (int) (currentOffset * 100 / totalLength);
                        view.onProgress(progress);
                    } else {
                        view.onProgress(0);
                    }
                }
            }

            @Override
            protected void onCanceled(@NonNull DownloadTask task) {
                Logger.debug(TAG, "canceled");
                File file = task.getFile();
                if (file != null) {
                    Logger.debug(TAG, "canceled:" + file.length());
                }
                // Cancel, error and success share the DownloadFileResult event, carrying the host
                // with a _canceled, _error or _success suffix.
                if (!TextUtils.isEmpty(downloadHost)) {
                    new EventTracker(BaseApp.context).setEvent("DownloadFileResult")
                            .addParam("skin", downloadHost + "_canceled")
                            .report();
                }
                clearProgressStats();
                disposeTimeoutTimer();
            }

            @Override
            protected void onError(@NonNull DownloadTask task, @NonNull Exception e) {
                Logger.debug(TAG, "error: " + e.getMessage());
                if (view != null) {
                    view.hideProgress();
                    view.onDownloadFailed();
                }
                if (!TextUtils.isEmpty(downloadHost)) {
                    new EventTracker(BaseApp.context).setEvent("DownloadFileResult")
                            .addParam("skin", downloadHost + "_error")
                            .report();
                    // The detail event sends the first dot-separated label of the host plus the
                    // exception message; a host a.b.c gives a|message.
                    String[] split = downloadHost.split("\\.");
                    if (split.length > 0) {
                        new EventTracker(BaseApp.context).setEvent("DownloadFileDetail")
                                .addParam("skin", split[0] + "|" + e.getMessage())
                                .report();
                    }
                }
                sendSelectFailedReport();
                // Every terminal callback clears the offsets and the watchdog, so the next
                // download starts from zero offsets.
                clearProgressStats();
                disposeTimeoutTimer();
            }

            @Override
            protected void onStart(@NonNull DownloadTask task) {
                Logger.debug(TAG, "started");
                // The start time feeds downloadDuration once the archive is complete, and the
                // target folder is created here so the unzip has a destination.
                startTime = System.currentTimeMillis();
                if (view != null) {
                    view.onDownloadStarted("", "");
                }
                File rootFileObj = new File(rootFile);
                if (!rootFileObj.exists()) {
                    rootFileObj.mkdirs();
                }
            }

            private Boolean unzipDownloadedSkin(String zipFilePath, String rootFilePath,
                                     Skin skin, DownloadTask task) throws Exception {
                if (task.getFile() != null) {
                    // Duration and file size go to the speed report before unzipping, so they
                    // measure only the transfer.
                    downloadDuration = System.currentTimeMillis() - startTime;
                    DownloadSpeedReporter.report(downloadDuration, task.getFile().length(), "skin");
                }
                boolean success = FileCopyUtils.unzipFile(zipFilePath, rootFilePath);
                if (success) {
                    // After unzipping, the folder is processed and reloaded into the same Skin
                    // object the caller passed in, so the view receives the loaded values.
                    SkinManager.processSkinDir(rootFilePath);
                    skin.copy(SkinManager.loadSkin(BaseApp.context, skin.getName()));
                    sendSelectSucceededReport();
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            protected void onEnd(@NonNull DownloadTask task) {
                Logger.debug(TAG, "completed");
                // The stats and the watchdog are cleared before the unzip starts, so the timer
                // does not fire while the archive is being unpacked.
                clearProgressStats();
                disposeTimeoutTimer();
                if (view != null) {
                    view.hideProgress();
                }
                // Unzipping runs on the io scheduler and the result returns on the main thread; a
                // false or null result is routed to onError.
                Observable.just(task)
                        .subscribeOn(Schedulers.io())
                        .map(completedTask -> unzipDownloadedSkin(zipFile, rootFile, newSkin, completedTask))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean aBoolean) {
                                if (aBoolean == null || !aBoolean) {
                                    onError(new Exception("unzip fail"));
                                    return;
                                }
                                // The success event, the DownloadedSkins entry and both view
                                // callbacks happen only while a view is attached.
                                if (view != null) {
                                    if (!TextUtils.isEmpty(downloadHost)) {
                                        new EventTracker(BaseApp.context).setEvent("DownloadFileResult")
                                                .addParam("skin", downloadHost + "_success")
                                                .report();
                                    }
                                    com.lorrelix.skin.DownloadedSkins.add(newSkin);

                                    view.onSkinReady(newSkin);
                                    view.onSkinDownloaded(newSkin);

                                }
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                // Any unzip failure, whether a false result or a thrown exception,
                                // is handed to error with an unzip fail exception.
                                error(task, new Exception("unzip fail"));
                            }
                        });
            }
        });
    }

    /**
     * Both select reports use the onSelectSkin event with a result parameter. The failure report
     * is sent from onError and the success report after a good unzip.
     */
    private void sendSelectFailedReport() {
        EventTracker tracker = new EventTracker(BaseApp.context);
        tracker.setEvent("onSelectSkin")
                .addParam("result", "failed")
                .report();
    }

    private void sendSelectSucceededReport() {
        EventTracker tracker = new EventTracker(BaseApp.context);
        tracker.setEvent("onSelectSkin")
                .addParam("result", "success")
                .report();
    }

    private void clearProgressStats() {
        firstOffset = 0L;
        currentOffset = 0L;
        totalLength = 0L;
    }

    // after 60 seconds the download is cancelled and the backup url is toggled when progress stalled
    private void startTimeoutTimer() {
        // intervalRange(0, 1, 60, 1, SECONDS) emits a single value after 60 seconds and then
        // completes.
        timeoutDisposable = Observable.intervalRange(
                0, 1, 60, 1, TimeUnit.SECONDS
        )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<Long>() {
                    @Override
                    public void onNext(@NonNull Long integer) {
                        if (downloadTask != null) {
                            downloadTask.cancel();
                            // On timeout the task is cancelled, and the flag flips only when
                            // progress stalled: off becomes on, on becomes off. For example, with
                            // the flag off and 5% progress in a minute, the next download uses the
                            // converted url; without a stall the flag stays as it is.
                            boolean isNeedChange = isProgressStalled();
                            if (!useBackupUrl) {
                                useBackupUrl = isNeedChange;
                            } else {
                                if (isNeedChange) {
                                    useBackupUrl = false;
                                }
                            }
                            PrefsUtils.putBoolean("SKIN_BACKUP_URL", useBackupUrl);
                            Logger.debug(TAG, "isNeedChange = " + useBackupUrl);
                        }
                        // The progress indicator is hidden even when no task exists.
                        if (view != null) {
                            view.hideProgress();
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Logger.debug(TAG, "timeOut onError = " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
        // Besides being kept in the field, the disposable is registered with RxUtils.
        RxUtils.add(timeoutDisposable);
    }

    private void disposeTimeoutTimer() {
        RxUtils.dispose(timeoutDisposable);
    }

    private void downloadSkinUpdate(final Skin currentSkin, final String rootFile) {
        // A skin whose check is already running gets onSkinReady at once instead of a second
        // request.
        Boolean isDownloading = updatingSkins.get(currentSkin.getName());
        if (isDownloading != null && isDownloading) {
            if (view != null) {
                view.onSkinReady(currentSkin);
            }
            return;
        }
        updatingSkins.put(currentSkin.getName(), true);
        // A stale update.zip inside the skin folder is deleted before the new one is written.
        final File updateZip = new File(rootFile, "update.zip");
        if (updateZip.exists()) {
            updateZip.delete();
        }
        if (updateDisposable != null) {
            // Disposing the previous stream runs its doOnDispose, which removes that skin's
            // in-flight mark.
            updateDisposable.dispose();
            RxUtils.dispose(updateDisposable);
        }
        // The chain switches threads: the request runs on io, the skin is unwrapped on main, and
        // the download and unzip then run on io again.
        updateDisposable = ApiClient.getService().getSkinByName("https://skins.example/api/skin/get_skin_by_name/", "saudi",
                currentSkin.getName(), ApiClient.getAppVersion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(BaseDownloadPresenter::extractSkin)
                .observeOn(Schedulers.io())
                .flatMap(new Function<Skin, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> apply(Skin skin) {
                        if (skin == null) {
                            return null;
                        }
                        int newVersion = skin.getVer_code();
                        // An update is fetched only when the server version code is higher: local
                        // 3 and remote 5 downloads update_url. Equal or lower returns null, which
                        // ends the stream in onError, so the view still gets onSkinReady.
                        if (currentSkin.getVer_code() < newVersion) {
                            return ApiClient.getService().downloadFile(skin.getUpdate_url());
                        } else {
                            return null;
                        }
                    }
                })
                .map(new Function<ResponseBody, Boolean>() {
                    @Override
                    public Boolean apply(ResponseBody responseBody) {
                        try {
                            File rootFileObj = new File(rootFile);
                            if (!rootFileObj.exists()) {
                                rootFileObj.mkdirs();
                            }
                            InputStream is = responseBody.byteStream();
                            FileOutputStream output = new FileOutputStream(updateZip);
                            try {
                                // The response is copied in 4 KB chunks, and a read returning 0 or
                                // -1 stops the loop.
                                byte[] buffer = new byte[4 * 1024];
                                int read;
                                while ((read = is.read(buffer)) > 0) {
                                    output.write(buffer, 0, read);
                                }
                                if (FileCopyUtils.unzip(new FileInputStream(updateZip), rootFile, true)) {
                                    // The archive is unpacked into the skin folder. Then the
                                    // folder named after it, update, is merged with the skin
                                    // folder through mergeDirectory, and the skin is reloaded.
                                    String zipFileName = updateZip.getName().substring(0, updateZip.getName().lastIndexOf(".zip"));
                                    File newSkinDir = new File(rootFile, zipFileName);
                                    FileUtils.mergeDirectory(new File(rootFile), newSkinDir);
                                    currentSkin.copy(SkinManager.loadSkin(BaseApp.context, currentSkin.getName()));
                                    return true;
                                }
                                return false;
                            } catch (Exception e) {
                                // A failure while writing or unpacking deletes the partial
                                // update.zip; the finally block closes both streams either way.
                                updateZip.delete();
                                return false;
                            } finally {
                                output.close();
                                responseBody.close();
                            }
                        } catch (Exception e) {
                            // The outer catch covers failures before the copy starts, such as
                            // opening the output file.
                            responseBody.close();
                            updateZip.delete();
                            return false;
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnDispose(() -> updatingSkins.remove(currentSkin.getName()))
                .subscribeWith(new DisposableObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onComplete() {
                        if (view != null) {
                            // onSkinReady is sent on completion and, through onError, on any
                            // failure of the update check.
                            view.onSkinReady(currentSkin);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        onComplete();
                    }
                });
        RxUtils.add(updateDisposable);
    }
}
