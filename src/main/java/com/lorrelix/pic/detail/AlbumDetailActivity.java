/*
 * Shows one sticker album and downloads it. start builds the Intent, carrying the album as JSON
 * and the source string. onCreate parses the album back and fills the preview, title and
 * description. The action button starts a download through GifDownloadPresenter only when none is
 * running and the album is not already downloaded. updateProgress passes the album, the
 * downloading flag and the progress to bindAction, which draws the button. hideLoading, showError
 * and onDownloadResult each clear the flag and redraw it.
 */
package com.lorrelix.pic.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lorrelix.baselibrary.base.BaseActivity;
import com.lorrelix.baselibrary.utils.JsonUtil;
import com.lorrelix.fragment.emoji.NormalEmojiFragmentKt;
import com.lorrelix.imagelibrary.ImageLoader;
import com.lorrelix.pic.download.GifDownloadContract;
import com.lorrelix.pic.download.GifDownloadPresenter;
import com.lorrelix.pic.model.GifAlbum;
import com.lorrelix.softkeyboard.sa.R;

/**
 * A sticker album's page: its preview, title and description, and its download into the
 * keyboard's expression board.
 */
public class AlbumDetailActivity extends BaseActivity implements GifDownloadContract.View2 {
    /**
     * Intent extra keys shared by start and onCreate.
     */
    private static final String EXTRA_ALBUM = "album";
    private static final String EXTRA_FROM = "from";

    private GifAlbum album;
    private GifDownloadPresenter presenter;
    private TextView action;
    /**
     * Set before startDownload and cleared by each finishing callback, so taps during a download
     * are ignored.
     */
    private boolean downloading;

    /**
     * Returns the Intent rather than starting it. The album must survive the trip to JSON and back
     * through JsonUtil.
     */
    public static Intent start(Context context, GifAlbum album, String from) {
        return new Intent(context, AlbumDetailActivity.class)
                .putExtra(EXTRA_ALBUM, JsonUtil.getInstance().toJson(album))
                .putExtra(EXTRA_FROM, from);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoji_album_detail);
        album = JsonUtil.getInstance().fromJson(getIntent().getStringExtra(EXTRA_ALBUM), GifAlbum.class);
        // Runs before the first updateProgress, so bindAction sees the album's status from the
        // start.
        album.initStatus(this);
        presenter = new GifDownloadPresenter(this);
        ImageLoader.loadImage(this, album.getPre_view(), 0, (ImageView) findViewById(R.id.emoji_album_detail_preview));
        ((TextView) findViewById(R.id.emoji_album_detail_title)).setText(album.getTitle());
        ((TextView) findViewById(R.id.emoji_album_detail_desc)).setText(album.getDescription());
        action = findViewById(R.id.emoji_album_detail_action);
        action.setOnClickListener(v -> {
            if (!downloading && album.getStatus() != GifAlbum.STATUS_DOWNLOADED) {
                downloading = true;
                // Position 0, because this screen holds a single album.
                presenter.startDownload(album, 0, getIntent().getStringExtra(EXTRA_FROM), "detail");
            }
        });
        // The first bind, with no download running.
        updateProgress(0);
    }

    @Override
    protected void onDestroy() {
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void showLoading() {
        updateProgress(0);
    }

    @Override
    public void hideLoading() {
        downloading = false;
        updateProgress(0);
    }

    @Override
    public void updateProgress(int progress) {
        // All button states go through bindAction, using the current status, the downloading flag
        // and the given progress.
        NormalEmojiFragmentKt.bindAction(action, album, downloading, progress);
    }

    @Override
    public void showError(String message) {
        downloading = false;
        updateProgress(0);
        // The presenter's message is placed into the emoji_album_failed text.
        Toast.makeText(this, getString(R.string.emoji_album_failed, message), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDownloadResult(boolean success, int position, GifAlbum album) {
        downloading = false;
        if (success) {
            // Marks this screen's own album as downloaded, so later taps do not start another
            // download.
            this.album.setStatus(GifAlbum.STATUS_DOWNLOADED);
        }
        updateProgress(0);
    }
}
