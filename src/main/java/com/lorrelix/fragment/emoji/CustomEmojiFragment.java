/*
 * Shows the user's custom emoji images in a five-column grid, led by an emoji maker entry. A tap
 * shares an image and a long press opens the delete screen. loadData runs loadEmojis on an IO
 * thread, which unpacks the bundled maker assets when their folder is missing, reads info.json,
 * then scans that folder for gif, png and webp images. It sorts them and emits one list that the
 * main thread hands to EmojiAdapter. The list reloads on pull-to-refresh, on the first lazy load,
 * on a RefreshCustomEmojiEvent and on a local "emoji_maker" broadcast. Item view types drive both
 * layouts and span sizes: 1 title, 4 maker header, 2 image, 3 empty cell.
 */
package com.lorrelix.fragment.emoji;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lorrelix.api.model.RefreshCustomEmojiEvent;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baseapp.AppConfig;
import com.lorrelix.baselibrary.RtlGridLayoutManager;
import com.lorrelix.baselibrary.base.BaseFragment;
import com.lorrelix.baselibrary.base.BaseQuickAdapter;
import com.lorrelix.baselibrary.BaseViewHolder;
import com.lorrelix.baselibrary.utils.FileCopyUtils;
import com.lorrelix.baselibrary.utils.RxUtils;
import com.lorrelix.baselibrary.utils.JsonUtil;
import com.lorrelix.baselibrary.utils.IoUtil;
import com.lorrelix.expressmaker.ExpressMkrActivity;
import com.lorrelix.imagelibrary.ImageLoader;
import com.lorrelix.pic.DeleteImageActivity;
import com.lorrelix.pic.model.CustomEmojiItem;
import com.lorrelix.pic.model.GifAlbum;
import com.lorrelix.pic.util.ExpressionFileUtil;
import com.lorrelix.pic.util.SortUtil;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.util.RtlUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomEmojiFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARGUMENT_KEY = "AHSDFHU";
    public static final String TYPE_EMOJI = "TYPE_EMOJI";
    /**
     * Defaults to TYPE_EMOJI and is replaced by readArguments; onDestroyView unregisters the
     * broadcast receiver only while this equals TYPE_EMOJI.
     */
    private String type = TYPE_EMOJI;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private EmojiAdapter adapter;
    private RtlGridLayoutManager layoutManager;
    /**
     * Holds the subscription of the latest loadData call; it is also added to RxUtils and disposed
     * in onDestroy.
     */
    private Disposable disposable;
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver receiver;
    /**
     * FileProvider authority used by shareItem; getUriForFile throws when no provider with this
     * authority covers the file.
     */
    private static final String AUTHORITY = "com.lorrelix.softkeyboard.sa.gif";
    private IntentFilter filter;


    /**
     * The adapter is built with load-more off and all items arrive in one emission, so any
     * load-more request is ended at once and isRetry is not used.
     */
    private void onLoadMore(boolean isRetry) {
        adapter.loadEnd();
    }

    /**
     * Click handler: title items carry no image item and return here, and the maker entry starts
     * the maker activity instead of sharing.
     */
    private void shareItem(BaseViewHolder helper, CustomEmojiItem item, int position, int viewType) {
        CustomEmojiItem.ImageItem imageItem = item.getImageItem();
        if (imageItem == null) {
            return;
        }
        // The emoji maker entry opens the maker instead of sharing
        if ("emoji_maker_28988323688888.png".equals(imageItem.getName())) {
            AppConfig.getInstance().init(BaseApp.sContext);
            ExpressMkrActivity.start(getContext(), false);
            return;
        }
        try {
            Uri uri;
            // The image is passed as a content URI so the receiving app can read a file in this
            // app's storage; a path outside the provider's roots throws and is only printed below.
            uri = FileProvider.getUriForFile(BaseApp.sContext, AUTHORITY, new File(imageItem.getPath()));
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/png");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Long-press handler; titles and the maker entry are ignored, and the intent carries only
     * DATA_KEY 2, not the pressed item.
     */
    private void openDeleteImage(BaseViewHolder helper, CustomEmojiItem item, int position, int viewType) {
        CustomEmojiItem.ImageItem imageItem = item.getImageItem();
        if (imageItem == null) {
            return;
        }
        if ("emoji_maker_28988323688888.png".equals(imageItem.getName())) {
            return;
        }
        try {
            Intent intent = new Intent(getContext(), DeleteImageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("DATA_KEY", 2);
            getActivity().startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Orders two image entries by file name through SortUtil; both items must hold an image item,
     * which holds for the type 2 entries sorted in loadEmojis.
     */
    private static int compareItems(CustomEmojiItem i1, CustomEmojiItem i2) {
        return SortUtil.compare(i1.getImageItem().getName(), i2.getImageItem().getName(), 2);
    }

    /**
     * Runs on the IO scheduler and emits exactly one list or one error; the emitted order is maker
     * header (type 4), the "custom_me" title (type 1), then the sorted images (type 2).
     */
    private void loadEmojis(ObservableEmitter<List<CustomEmojiItem>> e) throws Exception {
        try {
            String icon = ExpressionFileUtil.getRootDir(BaseApp.sContext);

            String emoji_maker_path = icon + "/emoji_maker";

            File file = new File(emoji_maker_path);

            // A plain file with the folder's name would stop mkdirs, so it is removed first.
            if (file.isFile()) {
                file.delete();
            }
            // Unpack the bundled emoji maker assets on first use
            if (!file.exists()) {
                file.mkdirs();
                InputStream inputStream = BaseApp.sContext.getAssets().open("emoji_maker" + ".zip");
                // The archive is unpacked into the root directory, not into the folder just made;
                // a folder that already exists is never unpacked again.
                FileCopyUtils.unzip(inputStream, ExpressionFileUtil.getRootDir(BaseApp.sContext), true);
            }

            List<CustomEmojiItem> result = new ArrayList<>();

            String emojiMakerFilePath = ExpressionFileUtil.getRootDir(BaseApp.sContext) + "/emoji_maker/emoji_maker_28988323688888.png";
            File emojiMakerImageFile = new File(emojiMakerFilePath);
            String emojiMakerImageFileName = emojiMakerImageFile.getName();
            String imagePath = emojiMakerImageFile.getAbsolutePath();
            CustomEmojiItem.ImageItem md = new CustomEmojiItem.ImageItem(emojiMakerImageFileName, imagePath);
            // The maker header is added from a fixed path without checking that the image exists.
            result.add(new CustomEmojiItem(4, md));

            String customIconFilePath = ExpressionFileUtil.getRootDir(BaseApp.sContext) + "/emoji_maker/info.json";

            // A missing info.json throws FileNotFoundException here, which reaches tryOnError
            // below and shows the failed view.
            FileReader reader = new FileReader(customIconFilePath);
            GifAlbum album = null;
            try {
                album = JsonUtil.getInstance().fromJson(
                        reader, GifAlbum.class);

                album.setStatus(2);

            } finally {
                IoUtil.closeQuietly(reader);
            }

            String path = ExpressionFileUtil.getRootDir(BaseApp.sContext) + "/emoji_maker/";

            File folder = new File(path);
            // Each error path calls onError and returns so that onNext and onComplete are never
            // also called.
            if (!folder.exists()) {
                e.onError(new Exception("folder not exists"));
                return;
            }
            File[] files = folder.listFiles();

            if (files == null) {
                e.onError(new Exception("folder image null"));
                return;
            }
            // The title header gets an empty content list; the images follow it as separate grid
            // items rather than inside this list.
            CustomEmojiItem head1 = new CustomEmojiItem(1,
                    BaseApp.sContext.getString(R.string.custom_me));
            List<CustomEmojiItem.ImageItem> items1 = new ArrayList<>();
            head1.setContentList(items1);
            result.add(head1);

            List<CustomEmojiItem> customItems = new ArrayList<>();
            for (File original : files) {
                String name = original.getName();
                // Keeps only files ending in .gif, .png or .webp, minus icon.png, the maker image
                // and 0.gif; for example "a.webp" is kept while "b.jpg" and "icon.png" are
                // skipped.
                if (!original.isFile() ||
                        (!(name.endsWith(".gif") ||
                                name.endsWith(".png") ||
                                name.endsWith(".webp"))) ||
                        "icon.png".equals(name) ||
                        "emoji_maker_28988323688888.png".equals(name) ||
                        "0.gif".equals(name)) {
                    continue;
                }
                String emojiName = original.getName();
                String filePath = original.getAbsolutePath();
                CustomEmojiItem.ImageItem imageItem = new CustomEmojiItem.ImageItem(emojiName, filePath);
                customItems.add(new CustomEmojiItem(2, imageItem));
            }
            // If sorting throws, the exception is printed and the images keep the order listFiles
            // returned.
            try {
                Collections.sort(customItems, (o1, o2) -> compareItems(o1, o2));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            result.addAll(customItems);
            e.onNext(result);
            e.onComplete();

        } catch (Exception ex) {
            // tryOnError is used because the subscriber may already be disposed, in which case the
            // error is dropped instead of going to the global RxJava error handler.
            e.tryOnError(ex);
        }

    }

    /**
     * Shows the spinner before the background work starts; every outcome below clears it, and
     * onNext replaces the adapter data as a whole.
     */
    private void loadData() {
        refreshLayout.setRefreshing(true);
        disposable = Observable.create((ObservableOnSubscribe<List<CustomEmojiItem>>) this::loadEmojis)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<List<CustomEmojiItem>>() {
                    @Override
                    public void onNext(List<CustomEmojiItem> customEmojiItems) {
                        adapter.setNewData(customEmojiItems);
                    }

                    @Override
                    public void onError(Throwable e) {
                        adapter.loadFailed();
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onComplete() {
                        refreshLayout.setRefreshing(false);
                    }
                });
        RxUtils.add(disposable);
    }

    /**
     * The type is stored in the arguments so it survives fragment re-creation and is read back in
     * readArguments.
     */
    public static CustomEmojiFragment newInstance(String type) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_KEY, type);
        CustomEmojiFragment fragment = new CustomEmojiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View rootView) {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // Five columns; the grid is mirrored when the device layout is right-to-left.
        layoutManager = new RtlGridLayoutManager(getActivity(), 5);
        layoutManager.setRtl(RtlUtils.isRtl());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new EmojiAdapter(BaseApp.sContext, null, false);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.keyboard_primary_color));
        refreshLayout.setOnRefreshListener(this);

        // The parent is passed only for layout parameters; attachToRoot is false because the
        // adapter places the empty view itself.
        View emptyView = LayoutInflater.from(BaseApp.sContext).inflate(R.layout.empty_layout, (ViewGroup) recyclerView.getParent(), false);
        adapter.setEmptyView(emptyView);
        adapter.setLoadingView(R.layout.load_loading_layout);
        adapter.setLoadFailedView(R.layout.load_fail_layout);
        adapter.setLoadEndView(R.layout.load_end_layout);
        adapter.setOnLoadMoreListener(this::onLoadMore);
        recyclerView.setAdapter(adapter);

        // Titles and the emoji maker header take the full row
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                // Image (2) and empty (3) cells take one of five columns; titles, the maker header
                // and any other type, such as 10002 returned past the data, fill the whole row.
                int type = adapter.getItemViewType(position);
                if (type == 1) {
                    return layoutManager.getSpanCount();
                } else if (type == 4) {
                    return layoutManager.getSpanCount();
                } else if (type == 2) {
                    return 1;
                } else if (type == 3) {
                    return 1;
                } else {
                    return layoutManager.getSpanCount();
                }
            }
        });
        adapter.setOnItemClickListener((helper, item, position, viewType) -> shareItem(helper, item, position, viewType));

        adapter.setOnItemLongClickListener((helper, item, position, viewType) -> openDeleteImage(helper, item, position, viewType));
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    protected void readArguments() {
        try {
            // When there are no arguments, getArguments() returns null, the exception is caught,
            // and type keeps TYPE_EMOJI.
            type = getArguments().getString(ARGUMENT_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.custom_emoji_fragment;
    }

    @Override
    protected void initView() {
        initViews(rootView);
    }

    @Override
    protected void lazyLoad() {
        // The base class's lazy-load hook triggers the first load.
        loadData();
    }

    @Override
    public void onDestroy() {
        // Disposes the current load before tearing down so that no result reaches the views
        // afterwards.
        RxUtils.dispose(disposable);
        RxUtils.clear();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the receiver registration made in onViewCreated, which runs again if the view is
        // created again.
        if (type.equals(TYPE_EMOJI)) {
            if (broadcastManager != null && receiver != null) {
                broadcastManager.unregisterReceiver(receiver);
            }
        }
        // Pairs with the register call in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode is needed because loadData touches refreshLayout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshCustomEmojiEvent event) {
        onRefresh();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            EventBus.getDefault().register(this);
            // The receiver and filter are built once per fragment and reused; only the
            // registration is repeated for each new view.
            if (receiver == null) {
                filter = new IntentFilter();
                filter.addAction("emoji_maker");
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        loadData();
                    }
                };
                broadcastManager = LocalBroadcastManager.getInstance(BaseApp.sContext);
            }
            broadcastManager.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps item types to layouts and binds only titles and images; the maker header and empty
     * cells use their layouts without binding.
     */
    public static class EmojiAdapter extends BaseQuickAdapter<CustomEmojiItem> {

        public EmojiAdapter(Context context, List<CustomEmojiItem> datas, boolean isOpenLoadMore) {
            super(context, datas, isOpenLoadMore);
        }

        @Override
        protected int getLayoutId(int viewType) {
            if (viewType == 1) {
                return R.layout.custom_emoji_title;
            } else if (viewType == 4) {
                return R.layout.emoji_maker_list_head;
            } else if (viewType == 3) {
                return R.layout.custom_empty_grid;
            }
            return R.layout.custom_emoji_grid;
        }

        @Override
        protected void convert(BaseViewHolder helper, CustomEmojiItem item, int position, int viewType) {
            if (viewType == 1) {
                TextView titleView = helper.getView(R.id.title);
                titleView.setText(item.getTitleName());
            } else if (viewType == 2) {
                ImageView view = helper.getView(R.id.image);
                CustomEmojiItem.ImageItem url = item.getImageItem();
                // Image type 0 loads from a URL and type 1 from a local file; any other type
                // leaves the view unbound.
                if (url.getType() == 0) {
                    ImageLoader.loadImage(context, url.getUrl(), R.drawable.custom_emoji_placeholder, view);
                } else if (url.getType() == 1) {
                    ImageLoader.loadImage(context, new File(url.getPath()), R.drawable.custom_emoji_placeholder, view);
                }
            }
        }

        @Override
        protected int getDefItemViewType(int position, CustomEmojiItem item) {
            // Returns the item's own type, or 10002 for positions past the data such as the
            // adapter's extra footer or empty rows.
            if (datas != null && datas.size() > position) {
                return datas.get(position).getType();
            } else {
                return 10002;
            }
        }
    }
}
