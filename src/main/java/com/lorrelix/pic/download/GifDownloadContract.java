package com.lorrelix.pic.download;

import com.lorrelix.pic.model.GifAlbum;

/** A sticker album's download: the screen that shows it and the presenter that runs it. */
public interface GifDownloadContract {

    interface View2 {
        void showLoading();

        void hideLoading();

        void updateProgress(int progress);

        void showError(String message);

        void onDownloadResult(boolean success, int position, GifAlbum album);
    }

    interface Presenter {
        void startDownload(GifAlbum gifAlbum, int position, String from, String group);

        void cancelDownload();

        void detachView();
    }
}
