package com.lorrelix.pic.expression.gallery;

import android.content.Context;

import com.lorrelix.pic.model.GifAlbum;

import java.util.List;

/** The album gallery of the expression board and what fills it for each tab. */
public interface ExpressionGalleryContract {

    interface GalleryView {
        void showLoading();

        void hideLoading();

        Context getContext2();

        void logError(String msg);

        /** True when the albums shown are missing or out of date. */
        boolean needsUpdate();

        void onAlbumsLoaded(List<GifAlbum> albums);

        void onDiskDataLoaded(List<GifAlbum> albums);

        void onDiskDataReloaded(List<GifAlbum> albums);
    }

    interface GalleryModeListener {
        void loadGif();

        void loadImageEditor();

        void loadMaker();
    }
}
