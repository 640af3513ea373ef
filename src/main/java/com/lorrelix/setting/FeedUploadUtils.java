package com.lorrelix.setting;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.lorrelix.api.ApiClient;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.common.util.info.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The feedback screen's uploads: each picked image goes to the feedback server as it is picked,
 * and the report of the app's stored files goes with the feedback.
 */
public class FeedUploadUtils {

    private static final String IMAGE_URL = "https://ime.example/api/feedback_image";
    private static final CompositeDisposable disposables = new CompositeDisposable();

    public interface SubmitPhotoCallback {
        void onSuccess(@Nullable String result);

        void error(@Nullable Throwable e);
    }

    public interface FeedInfoCallBack {
        void onInfo(@Nullable String content);
    }

    /** Gathers what goes with a feedback, then hands it on (on the main thread). */
    public static void prepareUpload(OnResultListener listener) {
        collectFeedInfo(listener::onResult);
    }

    /** The app's stored files (dictionaries, settings, databases) by name and size. */
    public static void collectFeedInfo(FeedInfoCallBack callBack) {
        disposables.add(Observable.fromCallable(() -> {
                    StringBuilder info = new StringBuilder();
                    listFiles(BaseApp.context.getFilesDir(), "", info);
                    return info.toString();
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callBack::onInfo, e -> callBack.onInfo("")));
    }

    private static void listFiles(File dir, String prefix, StringBuilder info) {
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                listFiles(file, prefix + file.getName() + "/", info);
            } else {
                info.append(prefix).append(file.getName()).append(':').append(file.length()).append(';');
            }
        }
    }

    /** Uploads the picked image; the callback gets the address the server keeps it under. */
    public static void submitPhoto(Uri uri, SubmitPhotoCallback callback) {
        disposables.add(Observable.fromCallable(() -> readAll(uri))
                .subscribeOn(Schedulers.io())
                .flatMap(bytes -> ApiClient.getApiService().uploadFeedImage(IMAGE_URL, DeviceInfo.getDeviceId(BaseApp.context),
                        RequestBody.create(MediaType.parse("image/*"), bytes)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(upload -> callback.onSuccess(upload.isSuccess() ? upload.getPath() : null), callback::error));
    }

    private static byte[] readAll(Uri uri) throws IOException {
        try (InputStream in = BaseApp.context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                throw new IOException("no image at " + uri);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Stops the uploads still running (the screen has gone). */
    public static void release() {
        disposables.clear();
    }
}
