/*
 * Lists the album server's sticker albums under an auto-turning banner and downloads an album
 * through GifDownloadPresenter when its button is tapped. refreshData fetches albums and banners
 * on an io thread, then fills items and the banner adapter on the main thread. initStatus reads
 * each album's downloaded status from the device, and onResume reads it again. The presenter's
 * callbacks and the row binding share the downloading and progress fields: while downloading names
 * an album, its button shows progress and no other download starts. binding is null after
 * onDestroyView, and the paths that use it check for that first.
 */
package com.lorrelix.fragment.emoji;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.api.ApiClient;
import com.lorrelix.api.model.AlbumListEntity;
import com.lorrelix.baselibrary.base.BaseFragment;
import com.lorrelix.baselibrary.base.BaseObserver;
import com.lorrelix.imagelibrary.ImageLoader;
import com.lorrelix.pic.detail.AlbumDetailActivity;
import com.lorrelix.pic.download.GifDownloadContract;
import com.lorrelix.pic.download.GifDownloadPresenter;
import com.lorrelix.pic.model.GifAlbum;
import com.lorrelix.softkeyboard.sa.R;

import java.util.ArrayList;
import java.util.List;

import app.databinding.EmojiFragmentBinding;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The emoji tab's sticker page: the album server's banner albums over its sticker albums. An album
 * is downloaded (GifDownloadPresenter) into the keyboard's expression board; a tap on its row or
 * its banner opens its detail page.
 */
public class NormalEmojiFragmentKt extends BaseFragment implements GifDownloadContract.View2 {

    /**
     * Null once the view is destroyed, which matters because a server reply can arrive after that.
     */
    private EmojiFragmentBinding binding;
    private EmojiBannerAdapter bannerAdapter;
    private final List<GifAlbumItem> items = new ArrayList<>();
    private final AlbumAdapter adapter = new AlbumAdapter();
    private GifDownloadPresenter presenter;
    /**
     * Name of the album downloading now, or null; only one download runs at a time.
     */
    private String downloading;
    private int progress;

    public static NormalEmojiFragmentKt newInstance() {
        return new NormalEmojiFragmentKt();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.normal_emoji_fragment;
    }

    @Override
    protected void initView() {
        binding = EmojiFragmentBinding.bind(rootView);
        presenter = new GifDownloadPresenter(this);
        // Starts with no banners; onNext fills it and then starts the banner turning.
        bannerAdapter = new EmojiBannerAdapter(getContext(), new ArrayList<>(), 0);
        binding.autoViewpager.setPagerAdapter(bannerAdapter);
        binding.autoViewpager.setRelateSwipe(binding.swipeRefreshLayout);
        binding.recyclerGroup.setVisibility(View.GONE);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        binding.recyclerView.setAdapter(adapter);
        binding.swipeRefreshLayout.setOnRefreshListener(this::refreshData);
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // the downloaded marks follow albums deleted or added elsewhere
        for (GifAlbumItem item : items) {
            item.gifAlbum.initStatus(requireContext());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Order matters here. The presenter is detached first, then the banner is stopped while
        // binding is still set, because onPageLeave does nothing once binding is null, and binding
        // is cleared last.
        presenter.detachView();
        onPageLeave();
        binding = null;
        super.onDestroyView();
    }

    /** The page is shown: the banner turns. */
    public void onPageEnter() {
        // With zero or one banner there is nothing to turn to, so the pager stays still.
        if (binding != null && bannerAdapter.getCount() > 1) {
            binding.autoViewpager.start();
        }
    }

    public void onPageLeave() {
        if (binding != null) {
            binding.autoViewpager.stop();
        }
    }

    /** Reads the albums and banners from the album server again. */
    public void refreshData() {
        // Without a view there is nothing to refresh, for example when this is called after
        // onDestroyView.
        if (binding == null) {
            return;
        }
        binding.swipeRefreshLayout.setRefreshing(true);
        // The request runs on an io thread, and the reply is handled on the main thread, where
        // views can be touched.
        ApiClient.getApiService().getAlbums()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<AlbumListEntity>() {
                    @Override
                    public void onNext(AlbumListEntity entity) {
                        // A reply that arrives after the view is gone is dropped.
                        if (binding == null) {
                            return;
                        }
                        binding.swipeRefreshLayout.setRefreshing(false);
                        // A failed reply only stops the spinner; the current list stays as it was.
                        if (!entity.isSuccess()) {
                            return;
                        }
                        // The list is rebuilt from scratch, and a null album list leaves it empty.
                        // Each album's status is read from the device before the album is shown.
                        items.clear();
                        if (entity.getData().getAlbums() != null) {
                            for (GifAlbum album : entity.getData().getAlbums()) {
                                album.initStatus(requireContext());
                                items.add(new GifAlbumItem(album));
                            }
                        }
                        adapter.notifyDataSetChanged();
                        List<GifAlbum> banners = entity.getData().getBanners();
                        // A null banner list becomes an empty one. onPageEnter then starts turning
                        // only when there is more than one banner.
                        bannerAdapter.setAlbums(banners == null ? new ArrayList<>() : banners);
                        onPageEnter();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (binding != null) {
                            binding.swipeRefreshLayout.setRefreshing(false);
                            // Reported through showError, which also frees the download slot.
                            showError(e.getMessage());
                        }
                    }
                });
    }

    private void download(GifAlbum album, int position) {
        // The tap is ignored while another album downloads or when this one is already downloaded.
        // For example, a tap on a second album during a download does nothing.
        if (downloading != null || album.getStatus() == GifAlbum.STATUS_DOWNLOADED) {
            return;
        }
        downloading = album.getName();
        // Progress starts at 0, so the button does not show the previous album's last value.
        progress = 0;
        presenter.startDownload(album, position, "emoji_tab", "list");
    }

    @Override
    public void showLoading() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void hideLoading() {
        // Ends the download state, so each button goes back to Download or Downloaded.
        downloading = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateProgress(int progress) {
        this.progress = progress;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showError(String message) {
        // A failure frees the download slot, so the button goes back to Download and another
        // download may start.
        downloading = null;
        adapter.notifyDataSetChanged();
        if (getContext() != null) {
            Toast.makeText(getContext(), getString(R.string.emoji_album_failed, message), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDownloadResult(boolean success, int position, GifAlbum album) {
        downloading = null;
        if (success) {
            // On success the album is marked downloaded in memory, so its button shows Downloaded
            // without reading the device again; on failure it keeps its old status.
            album.setStatus(GifAlbum.STATUS_DOWNLOADED);
        }
        adapter.notifyDataSetChanged();
    }

    private class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.emoji_album_item, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            GifAlbum album = items.get(position).gifAlbum;
            View row = holder.itemView;
            ImageLoader.loadImage(row.getContext(), album.getPre_view(), 0, (ImageView) row.findViewById(R.id.emoji_album_icon));
            ((TextView) row.findViewById(R.id.emoji_album_title)).setText(album.getTitle());
            ((TextView) row.findViewById(R.id.emoji_album_desc)).setText(album.getDescription());
            TextView action = row.findViewById(R.id.emoji_album_action);
            // Only the row whose album name equals downloading gets the progress text; all rows
            // share the one progress field.
            bindAction(action, album, album.getName().equals(downloading), progress);
            // The position is read when the button is tapped, not at bind time, so it stays
            // current after items move.
            action.setOnClickListener(v -> download(album, holder.getBindingAdapterPosition()));
            // A tap anywhere else on the row opens the album's detail page, with "list" as the
            // source.
            row.setOnClickListener(v -> startActivity(AlbumDetailActivity.start(v.getContext(), album, "list")));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /** An album's download button: its progress, downloaded (grey) or to download (blue). */
    public static void bindAction(TextView action, GifAlbum album, boolean downloading, int progress) {
        // The downloading state wins over the stored status, so an album shows progress even if it
        // is already marked downloaded.
        if (downloading) {
            action.setText(action.getContext().getString(R.string.emoji_style_progress, progress));
            action.setBackgroundColor(Color.parseColor("#90CAF9"));
        } else if (album.getStatus() == GifAlbum.STATUS_DOWNLOADED) {
            action.setText(R.string.emoji_album_downloaded);
            action.setBackgroundColor(Color.parseColor("#9E9E9E"));
        } else {
            action.setText(R.string.emoji_style_download);
            action.setBackgroundColor(Color.parseColor("#1E88E5"));
        }
    }
}
