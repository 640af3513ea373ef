/*
 * Pairs the skin home view and presenter interfaces, each extending its download counterpart.
 * Through them a presenter pushes skin lists, installed skins, empty state and refresh state to
 * the view, while handling selection, filtering, update checks and skin downloads.
 */
package com.lorrelix.skin.home;

import androidx.annotation.NonNull;

import com.lorrelix.api.model.SkinMultipleItem;
import com.lorrelix.skin.download.DownloadContract;
import com.lorrelix.softkeyboard.skin.Skin;

import java.util.List;

public interface SkinHomeContract {
    interface SkinHomeView extends DownloadContract.DownloadView {

        void showSkinList(boolean refresh, List<SkinMultipleItem> list, boolean isLimitFree);

        void showMoreSkins(boolean refresh, @NonNull List<SkinMultipleItem> list);

        @Override
        void onDownloadStarted(String id, String url);

        @Override
        void onSkinReady(Skin skin);

        @Override
        void onDownloadFailed();

        @Override
        void hideProgress();

        void showRecommendedSkins(boolean refresh, List<SkinMultipleItem> list);

        void showInstalledSkins(List<Skin> skins);

        void showEmptyState();

        void setRefreshing(boolean refreshing);

        List<SkinMultipleItem> getSelectedItems();
    }

    interface SkinHomePresenter extends DownloadContract.DownloadPresenter {
        List<SkinMultipleItem> filterItems(List<SkinMultipleItem> items);

        void onSkinSelected(String s);

        @Override
        void cancelDownload();

        @Override
        void reportSelectSkin(Skin skin);

        void setItemChecked(int position, boolean isChecked);

        @Override
        void prepareSkin(Skin skin);

        @Override
        void downloadSkin(Skin skin);

        boolean checkSkinUpdate(String id, String newSkinFileMd5, String oldLocalMD5);

    }
}
