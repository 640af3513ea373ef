package com.lorrelix.skin.detail;

import com.lorrelix.api.model.SkinSingleResp;
import com.lorrelix.skin.download.DownloadContract;

/** A category's page of skins and its presenter; downloads as in DownloadContract. */
public interface CategorySkinContract {

    interface View extends DownloadContract.DownloadView {
        void showSkins(SkinSingleResp.DataBean data);

        void showError(String message);
    }

    interface Presenter extends DownloadContract.DownloadPresenter {
        void loadCategorySkins(int page, int id, int number);
    }
}
