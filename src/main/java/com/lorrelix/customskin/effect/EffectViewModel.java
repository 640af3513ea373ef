/*
 * Loads the effect list on a background executor and publishes it through LiveData, with a "none"
 * entry always first. Picking an item marks it alone as selected. The none entry publishes an
 * empty EffectResult at once; a real effect has its archive downloaded and unzipped on the same
 * executor before its result is published. dataChanged tells observers to redraw rows, and
 * loadError reports failures.
 */
package com.lorrelix.customskin.effect;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.lorrelix.api.ApiClient;
import com.lorrelix.api.model.CommonRespBean;
import com.lorrelix.api.model.EffectBean;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.FileCopyUtils;
import com.lorrelix.baselibrary.utils.UrlUtils;
import com.lorrelix.customskin.EffectResult;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The effect page's data: the effects the server lists (after a "none" item), and the pick: an
 * effect's zip is downloaded once into filesDir/effects/<md5 of its url>/ and handed on as an
 * EffectResult (getSkinChanged); "none" hands on an empty one.
 */
public class EffectViewModel extends ViewModel {
    static final String LIST_URL = "https://skins.example/api/effect/get_list/";
    /**
     * One static single-thread executor serves every instance, so list loads and downloads run one
     * at a time, in the order they were queued.
     */
    private static final ExecutorService IO = Executors.newSingleThreadExecutor();

    private final MutableLiveData<List<EffectBean>> effects = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshing = new MutableLiveData<>();
    private final MutableLiveData<String> loadError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> dataChanged = new MutableLiveData<>();
    private final MutableLiveData<EffectResult> skinChanged = new MutableLiveData<>();
    private EffectBean selectedEffect;

    public EffectViewModel() {
        refresh();
    }

    public MutableLiveData<List<EffectBean>> getEffects() { return effects; }
    public MutableLiveData<Boolean> getRefreshing() { return refreshing; }
    public MutableLiveData<String> getLoadError() { return loadError; }
    public MutableLiveData<Boolean> getDataChanged() { return dataChanged; }
    public MutableLiveData<EffectResult> getSkinChanged() { return skinChanged; }
    public EffectBean getSelectedEffect() { return selectedEffect; }

    public void refresh() {
        IO.execute(() -> {
            try {
                Response<CommonRespBean<EffectBean>> response = ApiClient.getApi().getEffectList(LIST_URL).execute();
                CommonRespBean<EffectBean> body = response.body();
                // Only a body with result 0 and non-null data counts as loaded; anything else
                // reports an error and leaves the list as it was.
                if (body == null || body.getResult() != 0 || body.getData() == null) {
                    loadError.postValue("load failed");
                } else {
                    List<EffectBean> list = new ArrayList<>();
                    // The synthetic none item leads the list, so server items start at position 1.
                    EffectBean none = new EffectBean();
                    none.setNoneEffect(true);
                    none.setName("none");
                    list.add(none);
                    list.addAll(body.getData().getItems());
                    effects.postValue(list);
                }
            } catch (Exception e) {
                // String.valueOf turns a null message into the text "null" rather than posting
                // null.
                loadError.postValue(String.valueOf(e.getMessage()));
            }
            // Reached after success, error and exception alike, so refreshing always ends as
            // false.
            refreshing.postValue(false);
        });
    }

    public void selectEffect(EffectBean bean) {
        // Items are compared by identity, so only the very object passed in ends up selected; this
        // runs on the main thread, as setValue needs.
        List<EffectBean> list = effects.getValue();
        if (list != null) {
            for (EffectBean item : list) {
                item.setSelected(item == bean);
            }
        }
        selectedEffect = bean;
        if (bean.getNoneEffect()) {
            dataChanged.setValue(true);
            skinChanged.setValue(new EffectResult("", "", false));
            return;
        }
        bean.setShowProgressBar(true);
        dataChanged.setValue(true);
        String url = bean.getDownLoadUrl();
        IO.execute(() -> {
            // The folder is keyed on the url's md5, so an effect picked twice is downloaded once:
            // the second time its effect subfolder already exists and the download is skipped.
            String md5 = UrlUtils.md5(url);
            File dir = new File(BaseApp.context.getFilesDir(), "effects/" + md5);
            try {
                if (!new File(dir, "effect").isDirectory()) {
                    ResponseBody body = ApiClient.getApi().downloadFile(url).blockingSingle();
                    try (InputStream in = body.byteStream()) {
                        if (!FileCopyUtils.unzip(in, dir.getAbsolutePath(), true)) {
                            throw new IllegalStateException("unzip failed");
                        }
                    }
                }
                // If the user picked something else meanwhile, the folder stays cached but no
                // result is announced for this pick.
                if (selectedEffect == bean) {
                    skinChanged.postValue(new EffectResult(dir.getAbsolutePath(), md5, false));
                }
            } catch (Exception e) {
                bean.setSelected(false);
                loadError.postValue(String.valueOf(e.getMessage()));
            }
            // The spinner is cleared on success and on failure alike.
            bean.setShowProgressBar(false);
            dataChanged.postValue(true);
        });
    }
}
