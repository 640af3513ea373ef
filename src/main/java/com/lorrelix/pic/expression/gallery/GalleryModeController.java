/*
 * Supplies the gallery view with albums for its current tab. The GIF tab reads the albums on disk
 * off the main thread and shows them behind a loading state, with a recent page placed first. The
 * image-editor and maker tabs build their lists at once, with no loading state.
 */
package com.lorrelix.pic.expression.gallery;

import com.lorrelix.baselibrary.base.BaseObserver;
import com.lorrelix.customskin.ai.AiSkinConfig;
import com.lorrelix.pic.expression.ExpressionAlbumManager;
import com.lorrelix.pic.expression.GifRecent;
import com.lorrelix.pic.model.GifAlbum;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Fills the gallery for its tab: the GIF tab gets the recent page and the sticker albums on disk
 * (in the saved order), the image-editor tab its one album, the maker tab the emoji-maker album and,
 * with the AI feature, the AI face album.
 */
public class GalleryModeController implements ExpressionGalleryContract.GalleryModeListener {
    private final ExpressionGalleryContract.GalleryView view;

    public GalleryModeController(ExpressionGalleryContract.GalleryView view) {
        this.view = view;
    }

    @Override
    public void loadGif() {
        // When the view reports its albums as current, nothing is loaded and no loading state is
        // shown.
        if (!view.needsUpdate()) {
            return;
        }
        view.showLoading();
        ExpressionAlbumManager.getInstance(view.getContext2()).observeDiskAlbums(view.getContext2(), false)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<List<GifAlbum>>() {
                    @Override
                    public void onNext(List<GifAlbum> albums) {
                        List<GifAlbum> list = new ArrayList<>(albums);
                        // The recent page is a made-up album named after the recent folder and
                        // flagged isRecent. It is placed at index 0, ahead of the disk albums.
                        GifAlbum recent = new GifAlbum(GifRecent.RECENT_FOLDER, "1", GifAlbum.STATUS_DOWNLOADED);
                        recent.isRecent = true;
                        list.add(0, recent);
                        view.hideLoading();
                        view.onAlbumsLoaded(list);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The loading state is cleared on error too, and only the message is
                        // passed on.
                        view.hideLoading();
                        view.logError(t.getMessage());
                    }
                });
    }

    @Override
    public void loadImageEditor() {
        List<GifAlbum> list = new ArrayList<>();
        list.add(new GifAlbum("gif_imageEditor", "1", GifAlbum.STATUS_DOWNLOADED));
        view.onDiskDataLoaded(list);
    }

    @Override
    public void loadMaker() {
        List<GifAlbum> list = new ArrayList<>();
        list.add(new GifAlbum("emoji_maker", "1", GifAlbum.STATUS_DOWNLOADED));
        // The AI face album follows the emoji-maker album only when the feature is on.
        if (AiSkinConfig.isEnabled()) {
            list.add(new GifAlbum(AiSkinConfig.ALBUM_NAME, "1", GifAlbum.STATUS_DOWNLOADED));
        }
        view.onDiskDataLoaded(list);
    }
}
