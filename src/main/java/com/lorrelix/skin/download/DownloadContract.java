/*
 * Declares the callbacks that a skin download view receives and the operations its presenter
 * offers for preparing, downloading and cancelling skins and for reporting a selection.
 */
package com.lorrelix.skin.download;

import com.lorrelix.skin.home.SkinHomeContract;
import com.lorrelix.softkeyboard.skin.Skin;

public class DownloadContract {

    public interface DownloadView extends
            com.lorrelix.BaseView<SkinHomeContract.SkinHomePresenter> {

        void onProgress(int progress);

        void onDownloadFailed();

        /**
         * onSkinReady fires once a skin's files are usable, including after a failed update check;
         * onSkinDownloaded follows only a fresh download.
         */
        void onSkinReady(Skin skin);

        void onSkinDownloaded(Skin skin);

        void hideProgress();

        void onDownloadStarted(String packageName, String fileName);
    }

    public interface DownloadPresenter extends com.lorrelix.BasePresenter {

        void cancelDownload();

        void reportSelectSkin(Skin skin);

        void prepareSkin(Skin currentSkin);

        void downloadSkin(Skin newSkin);

    }
}
