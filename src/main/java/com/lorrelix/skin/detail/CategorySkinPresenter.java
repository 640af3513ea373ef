/*
 * Loads one page of a category's skins from the remote skin service and passes it to the view,
 * marking each skin already present on disk as installed. The request runs on the io scheduler.
 * There extractData validates the response and checks each skin's folder, and results are then
 * delivered on the main thread. Download and preparation behaviour comes from
 * BaseDownloadPresenter. detach disposes both the base class's work and the pending category
 * request, and onDestroy also drops the view so late results are ignored.
 */
package com.lorrelix.skin.detail;

import com.lorrelix.api.ApiClient;
import com.lorrelix.api.model.SkinSingleResp;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baseapp.ChannelInfo;
import com.lorrelix.skin.download.BaseDownloadPresenter;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class CategorySkinPresenter extends BaseDownloadPresenter implements
        CategorySkinContract.Presenter {

    public static final String categorySkinsUrl = "https://skins.example/api/skin/get_category_skins/";
    /**
     * Holds the in-flight category request so detach can dispose it; each loadCategorySkins call
     * overwrites it with the newest request.
     */
    private Disposable requestDisposable;
    private CategorySkinContract.View view;

    public CategorySkinPresenter(CategorySkinContract.View view) {
        super(view);
        this.view = view;
    }

    @Override
    public void start() {

    }

    @Override
    public void detach() {
        super.detach();
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
    }

    @Override
    public void loadCategorySkins(int page, int id, int number) {
        // The service method takes page size first and then page, version and category id, so the
        // caller's page, id and number arguments are reordered here.
        requestDisposable = ApiClient.getService().getCategorySkins(categorySkinsUrl, number, page, ApiClient.getAppVersion()
                , id, ApiClient.getDeviceId(), "com.example.softkeyboard.sa", ChannelInfo.channel)
                .subscribeOn(Schedulers.io())
                .map(this::extractData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<SkinSingleResp.DataBean>() {
                    @Override
                    public void onNext(SkinSingleResp.DataBean skins) {
                        if (view != null) {
                            // A response that passed extractData but carries a null skin list
                            // still counts as a failure here.
                            if (skins != null && skins.getSkins() != null) {
                                view.showSkins(skins);
                            } else {
                                // The view gets an empty message for every failure: a bad result
                                // code, null data, a null skin list or a network error.
                                view.showError("");
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view != null) {
                            view.showError("");
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Throws when the response is missing, has a non-zero result code or has no data.
     */
    private SkinSingleResp.DataBean extractData(SkinSingleResp resp) throws Exception {
        if (resp == null || resp.getResult() != 0 || resp.getData() == null) {
            // Throwing inside map ends the stream through onError, so the view sees showError
            // instead of empty data.
            throw new IllegalStateException("No category skin data");
        }
        List<Skin> skins = resp.getData().getSkins();
        if (skins != null && !skins.isEmpty()) {
            for (Skin s : skins) {
                checkInstalled(s);
            }
        }

        return resp.getData();
    }

    private Skin checkInstalled(Skin skin) {
        try {
            // A skin counts as installed when its folder holds info.json; the SkinManager path is
            // concatenated directly with the file name.
            File file = new File(SkinManager.getSkinPath(BaseApp.context, skin) +
                    "info.json");
            if (file.exists()) {
                skin.setInstalled(true);
            }
            return skin;
        } catch (Exception e) {
            return skin;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // Clearing the view after detach means a callback already queued on the main thread finds
        // a null view and does nothing.
        detach();
        view = null;
    }
}
