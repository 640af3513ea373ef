/*
 * Fetches the sound pack list and downloads packs on one static single-thread executor, so list
 * loads and downloads from every presenter instance run one at a time, in submission order.
 * Results reach the view through a main-thread Handler, and onDestroy nulls the view so results
 * that arrive afterwards are dropped. A pack counts as present when its folder under the music
 * directory holds default.wav; otherwise its zip at vovInfo.url is unpacked there.
 */
package com.lorrelix.setting.music;

import android.os.Handler;
import android.os.Looper;

import com.lorrelix.api.ApiClient;
import com.lorrelix.api.model.CommonRespBean;
import com.lorrelix.api.model.VovInfo;
import com.lorrelix.baselibrary.utils.FileCopyUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

/**
 * The sound packs of the server (a list, and each pack a zip of default/delete/enter/space .wav
 * unpacked into filesDir/music/<name>/), handed to the sound page on the main thread.
 */
public class VovPresenterImpl implements VovContract.VovPresenter {
    static final String LIST_URL = "https://skins.example/api/sound/get_list/";
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    private final Handler main = new Handler(Looper.getMainLooper());
    private VovContract.VovView view;

    public VovPresenterImpl(VovContract.VovView view) {
        this.view = view;
    }

    /**
     * The null check runs on the main thread when the action is delivered, not when it is posted,
     * so work finishing after onDestroy never reaches a released view.
     */
    private void post(Runnable action) {
        main.post(() -> {
            if (view != null) {
                action.run();
            }
        });
    }

    @Override
    public void setLoading(boolean showLoading) {
        // This runs on the calling thread, so the view must still be set here; the spinner is
        // stopped later by the posted setRefreshing(false).
        if (showLoading) {
            view.setRefreshing(true);
        }
        IO.execute(() -> {
            try {
                CommonRespBean<VovInfo> body = ApiClient.getApi().getSoundPacks(LIST_URL).execute().body();
                if (body == null || body.getResult() != 0 || body.getData() == null) {
                    post(() -> view.onNetworkError("load failed"));
                } else {
                    List<VovInfo> items = body.getData().getItems();
                    post(() -> view.onInfoListLoaded(items));
                }
            } catch (Exception e) {
                post(() -> view.onNetworkError(e.getMessage()));
            }
            // Posted after both success and failure, so the spinner stops once the result has been
            // delivered, as long as the view is still attached.
            post(() -> view.setRefreshing(false));
        });
    }

    @Override
    public void selectVoice(int location, VovInfo vovInfo) {
        File dir = new File(NativeMusicHelper.getMusicDir(), vovInfo.name);
        IO.execute(() -> {
            try {
                if (!new File(dir, "default.wav").exists()) {
                    ResponseBody body = ApiClient.getApi().downloadFile(vovInfo.url).blockingSingle();
                    try (InputStream in = body.byteStream()) {
                        if (!FileCopyUtils.unzip(in, dir.getAbsolutePath(), true)) {
                            throw new IllegalStateException("unzip failed");
                        }
                    }
                }
                post(() -> view.onSoundDownloaded(location, vovInfo));
            } catch (Exception e) {
                post(() -> view.onLoadFailed(location, String.valueOf(e.getMessage())));
            }
        });
    }

    @Override
    public void onDestroy() {
        view = null;
    }
}
