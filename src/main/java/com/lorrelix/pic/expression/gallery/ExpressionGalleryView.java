/*
 * Shows a keyboard panel of expression albums: a ViewPager with one ExpressionGridView page per
 * album, kept in step with a horizontal RecyclerView strip of album icons. setGalleryType records
 * the mode (GIF, image editor or maker), sets up the bottom buttons and asks the
 * GalleryModeController to load data. The contract callbacks onAlbumsLoaded, onDiskDataLoaded and
 * onDiskDataReloaded all go through setAlbums, which builds the pages, resets the pager and
 * restores the remembered or requested album. Selecting a page highlights its icon and scrolls the
 * strip, and tapping an icon moves the pager. Dragging icons reorders albums, pages and icons
 * together, and the new order is saved when the view leaves its window.
 */
package com.lorrelix.pic.expression.gallery;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.emojicon.EmojiconsView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.R;
import com.lorrelix.baselibrary.base.BaseObserver;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.baselibrary.widgets.RtlViewPager;
import com.lorrelix.customskin.ai.AiSkinConfig;
import com.lorrelix.pic.DeleteGifActivity;
import com.lorrelix.pic.DeleteImageActivity;
import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.pic.expression.ExpressionManagerActivity;
import com.lorrelix.pic.expression.ExpressionAlbumManager;
import com.lorrelix.pic.expression.AlbumIconInitializer;
import com.lorrelix.pic.expression.ExpressionSortLogger;
import com.lorrelix.pic.expression.ExpressionGridView;
import com.lorrelix.pic.expression.GifRecent;
import com.lorrelix.pic.model.GifAlbum;
import com.lorrelix.pic.util.ExpressionFileUtil;
import com.lorrelix.softkeyboard.skin.ExpressSkin;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.sound.SoundManager;
import com.lorrelix.util.RtlUtils;
import com.lorrelix.util.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import dragsort.ItemTouchAdapter;
import dragsort.ItemTouchCallback;
import dragsort.ItemTouchViewHolder;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import selection.AlbumSelection;

public class ExpressionGalleryView extends RelativeLayout implements View.OnClickListener, ExpressionGalleryContract.GalleryView {
    private static final String TAG = ExpressionGalleryView.class.getName();
    /**
     * Receives onPanelAction after the add, sort, delete and empty-state actions, and is handed to
     * every grid page built in setAlbums, so it should be set before albums load.
     */
    private ExpressionEventListener keyboard;
    private RtlViewPager pager;
    private RecyclerView recyclerView;
    private ImageView addButton;
    private ImageView cancelButton;
    private ImageView sortButton;
    private ImageView allButton;
    private ImageView shadowImage;

    private GifAlbumAdapter albumAdapter;
    private GalleryPagerAdapter pagerAdapter;

    /**
     * Album list of the view itself; setAlbums replaces it with the list it receives, while the
     * icon adapter keeps its own list; both are swapped in step during drags and this one is what
     * gets saved on detach.
     */
    private List<GifAlbum> albums;
    /**
     * One page per album, in the same order as albums; the pager adapter works on a copy, so drag
     * swaps here reach the pager only when onDragFinished hands it a fresh copy.
     */
    private List<ExpressionGridView> gridViews;
    /**
     * Integer.MAX_VALUE marks "no page handled yet", set after each reload and on every icon tap,
     * so the next onPageSelected runs its per-page work even when the index is unchanged.
     */
    private int lastPosition;
    private View.OnClickListener addClickListener;
    private EmojiconsView.EmojiconCancelClickedListener cancelListener;

    private View loadingView;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    /**
     * Holds one of the view ids to_gif, to_imageEditor or to_maker, as given to setGalleryType; it
     * stays 0 until then, which matches none of the mode checks.
     */
    private int galleryType;
    /**
     * Skin colours filled in by applySkin; 0 means no skin was read, which makes onBindViewHolder
     * clear the tint on the recent icon instead of applying one.
     */
    private int bottomColor = 0;
    private int midColor = 0;
    private ItemTouchHelper itemTouchHelper;
    /**
     * Set to true when a drag finishes and cleared in onPageSelected when the selection moves to a
     * lower index.
     */
    private boolean scrollSuppressed;
    /**
     * Set by onDragFinished and checked once in onDetachedFromWindow, which saves the album order
     * and then clears it.
     */
    private boolean needsSave;
    private Context context;
    private boolean attachedToWindow;
    /**
     * Album requested through selectAlbum before any albums were loaded; setAlbums tries it first
     * and falls back to selectDefaultAlbum when it does not match.
     */
    private String pendingAlbumName;
    private ExpressionGalleryContract.GalleryModeListener modeListener;

    public ExpressionGalleryView(Context context) {
        super(context);
        init(context);
    }

    public ExpressionGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpressionGalleryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Scrolls the icon strip so the neighbours of the selected icon are visible as well. Example:
     * position 3 of 10 albums gives left 2 and right 4; if the first fully visible icon is 3, the
     * strip scrolls to 2, and if the last fully visible one is 3, it scrolls to 4.
     */
    private void scrollToAlbum(int position) {
        int left = position - 1;
        if (left < 0) {
            left = 0;
        }
        int right = position + 1;
        if (right > (albums.size() - 1)) {
            right = albums.size() - 1;
        }
        // A value of -1 means no icon is fully visible yet, for example before the first layout,
        // so the width-based estimate below is used instead.
        if (layoutManager.findFirstCompletelyVisibleItemPosition() >= 0) {
            if (left < layoutManager.findFirstCompletelyVisibleItemPosition()) {
                recyclerView.smoothScrollToPosition(left);
            } else {
                if (right > layoutManager.findLastCompletelyVisibleItemPosition()) {
                    recyclerView.smoothScrollToPosition(right);
                }
            }
        } else {
            int width = recyclerView.getWidth();
            if (width > 0) {
                // Estimates the strip length from the d_48 icon width: for position 0 with d_48 =
                // 48px, right is 1 and 2 × 48 = 96 is compared with the width; if it is wider, the
                // strip scrolls to the right neighbour, otherwise RTL strips are pulled back to
                // item 0.
                if ((right + 1) * (int) DimenUtils.getDimension(R.dimen.d_48) > width) {
                    recyclerView.smoothScrollToPosition(right);
                } else if (RtlUtils.isRtl()) {
                    recyclerView.smoothScrollToPosition(0);
                }
            } else {
                recyclerView.smoothScrollToPosition(position);
            }
        }
    }

    /**
     * Runs from every constructor. It inflates the layout into this view, wires the four buttons
     * to onClick, and builds the empty album list, the icon adapter and the page listener. The
     * albums arrive later through setAlbums.
     */
    private void init(Context context) {
        this.context = context;
        modeListener = new GalleryModeController(this);
        View view = View.inflate(context, com.lorrelix.softkeyboard.sa.R.layout.partial_expression_gallery, this);
        progressBar = view.findViewById(com.lorrelix.softkeyboard.sa.R.id.gallery_progressbar);
        loadingView = view.findViewById(com.lorrelix.softkeyboard.sa.R.id.loading);
        pager = view.findViewById(com.lorrelix.softkeyboard.sa.R.id.pager);
        pager.setRtl(RtlUtils.isRtl());
        recyclerView = view.findViewById(com.lorrelix.softkeyboard.sa.R.id.recyclerView);
        shadowImage = view.findViewById(com.lorrelix.softkeyboard.sa.R.id.shadow_image);
        addButton = view.findViewById(androidx.appcompat.R.id.add);
        cancelButton = view.findViewById(com.lorrelix.softkeyboard.sa.R.id.cancel);
        sortButton = view.findViewById(com.lorrelix.softkeyboard.sa.R.id.sort);
        allButton = view.findViewById(com.lorrelix.softkeyboard.sa.R.id.all_image);
        cancelButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        gridViews = new ArrayList();
        albums = new ArrayList<>();
        albumAdapter = new GifAlbumAdapter(albums);
        // The third argument reverses the layout under RTL, so the icon strip starts from the
        // right edge.
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, RtlUtils.isRtl());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(albumAdapter);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // In GIF mode, every page change records the album name in GifRecent, which
                // selectDefaultAlbum later reads; the recent album shows the delete button and the
                // others show the sort button. An out-of-range position is swallowed by the catch.
                if (com.lorrelix.softkeyboard.sa.R.id.to_gif == galleryType) {
                    try {
                        String name = albums.get(position).getName();
                        GifRecent.INSTANCE.setLastSelected(name);
                        if ("gif_recent".equals(name)) {
                            sortButton.setVisibility(View.GONE);
                            allButton.setVisibility(View.VISIBLE);
                        } else {
                            sortButton.setVisibility(View.VISIBLE);
                            allButton.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {

                    }
                } else if (AiSkinConfig.isEnabled() && isMakerType()) { // ai 表情相关
                    // Stores the AI maker album name so that selectDefaultAlbum can reopen the
                    // same page next time.
                    PrefsUtils.putString("EXPRESS_BOARD_MAKER_TYPE", albums.get(position).getName());
                }
                albumAdapter.setSelectedPosition(position);
                albumAdapter.notifyDataSetChanged();
                // The scroll is posted so it runs after the adapter change above has been laid out
                // and the visible positions are current.
                recyclerView.post(() -> scrollToAlbum(position));

                // Work that should happen once per real page change: the ad-click hook of the
                // page, the enabled state of the delete button and the lastPosition update.
                if (lastPosition != position) {
                    ExpressionGridView gridView = ((GalleryPagerAdapter) pager.getAdapter()).getGridView(position);
                    gridView.postAdClick();
                    // With lastPosition at its sentinel Integer.MAX_VALUE the first condition is
                    // always true, so the first selection after a reload or an icon tap always
                    // clears scrollSuppressed.
                    if (lastPosition > position && (scrollSuppressed || lastPosition == Integer.MAX_VALUE)) {
                        scrollSuppressed = false;
                    }
                    lastPosition = position;
                    updateAllState(gridView);
                }
            }
        });
        // Runs last, so that midColor and bottomColor are known before setAlbums passes midColor
        // to each grid page.
        applySkin();
    }

    private boolean isSecondSelected() {
        return albumAdapter != null && albumAdapter.getSelectedPosition() == 1;
    }

    private boolean isMakerType() {
        return galleryType == com.lorrelix.softkeyboard.sa.R.id.to_maker;
    }

    /**
     * Rebuilds the whole panel from a new album list. The order is: icons, then one new grid per
     * album, then a new pager adapter, then the selection. refresh is false for the first load and
     * true for disk loads and reloads; it decides whether the "custom_saved" refresh runs and
     * whether IS_EXPRESSION_UPDATED is cleared.
     */
    private void setAlbums(List<GifAlbum> albums, boolean refresh) {
        this.albums = albums;
        float position = getResources().getDimension(R.dimen.d_48);
        // Example: 8 albums at 48px each need 384px; in a 300px strip the icons overflow, so in
        // RTL the layout stacks from the end to keep the first icons in view.
        if (this.albums.size() * position > recyclerView.getWidth()) {
            layoutManager.setStackFromEnd(RtlUtils.isRtl());
        } else {
            layoutManager.setStackFromEnd(false);
        }
        albumAdapter.replaceAlbums(albums);
        albumAdapter.notifyDataSetChanged();
        // Old pages are dropped; each call makes new ExpressionGridView instances, so per-page
        // state does not carry over a reload.
        this.gridViews.clear();
        int width = getWidth();

        for (int i = 0; i < this.albums.size(); i++) {
            GifAlbum album = this.albums.get(i);
            View topView = null;
            // In AI maker mode an empty-state album gets a header view whose tap acts like the add
            // button, including the onPanelAction call.
            if (AiSkinConfig.isEnabled() && isMakerType() && AiSkinConfig.isEmptyStateAlbum(album.getName())) { // 如果是top如果没有数据显示空态
                topView = LayoutInflater.from(getContext()).inflate(com.lorrelix.softkeyboard.sa.R.layout.item_gif_empty_face, this, false);
                topView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != addClickListener) {
                            addClickListener.onClick(v);
                        }
                        if (keyboard != null) {
                            keyboard.onPanelAction();
                        }
                    }
                });
            }
            // midColor comes from the last applySkin call; a later skin change does not reach
            // pages that are already built.
            ExpressionGridView view = new ExpressionGridView(context, album, width, topView,midColor);
            view.setKeyboard(keyboard);
            this.gridViews.add(view);
        }

        // The pager gets its own copy so that drag swaps on gridViews do not change the pages it
        // is showing.
        List<ExpressionGridView> copy = new ArrayList<>();
        copy.addAll(gridViews);
        pagerAdapter = new GalleryPagerAdapter(copy);
        // Reset so the first onPageSelected on the new adapter counts as a page change.
        lastPosition = Integer.MAX_VALUE;
        if (galleryType == com.lorrelix.softkeyboard.sa.R.id.to_gif || (isMakerType() && AiSkinConfig.isEnabled())) {
            pager.setAdapter(pagerAdapter, true);
        } else {
            pager.setAdapter(pagerAdapter);
        }
        // A limit of 255 keeps up to 255 pages on each side alive, so in practice every album page
        // stays built once created.
        pager.setOffscreenPageLimit(255);
        pagerAdapter.notifyDataSetChanged();
        // When "custom_saved" is set, a second notify runs refreshIfCustomSaved on every grid
        // again and re-arms the POSITION_NONE countdown in the adapter.
        if (refresh && PrefsUtils.getBoolean(context, "custom_saved", false)) {
            pager.getAdapter().notifyDataSetChanged();
        }
        loadingView.setVisibility(View.GONE);
        // The first page gets its delete-button state right away, because onPageSelected may not
        // fire for an index that was already current.
        if (gridViews != null && !gridViews.isEmpty()) {
            ExpressionGridView view = gridViews.get(0);
            if (view != null) {
                updateAllState(view);
            }
        }
        // Only the first load clears the flag that needsUpdate reads, so a later needsUpdate call
        // returns false unless the album list is empty or the flag is set again elsewhere.
        if (!refresh) {
            PrefsUtils.putBoolean(context, "IS_EXPRESSION_UPDATED", false);
        }

        // Only GIF mode and AI maker mode restore a remembered album; the other modes always open
        // on the first page.
        if (com.lorrelix.softkeyboard.sa.R.id.to_gif == galleryType || (AiSkinConfig.isEnabled() && isMakerType())) {
            if (pendingAlbumName != null) {
                if (!selectAlbum(pendingAlbumName)) {
                    selectDefaultAlbum();
                }
            } else {
                selectDefaultAlbum();
            }
        } else {
            pager.setCurrentItem(0);
        }
    }

    /**
     * Picks the page to show when no explicit album was requested. AI maker mode reopens the saved
     * maker name and otherwise leaves the pager as it is. GIF mode uses the name remembered in
     * GifRecent, updating the sort and delete buttons the same way onPageSelected does.
     */
    private void selectDefaultAlbum() {
        if (AiSkinConfig.isEnabled() && isMakerType()) { // 说明是ai选中
            String lastSelectedMaker = PrefsUtils.getString("EXPRESS_BOARD_MAKER_TYPE", "");
            // The loop does not stop at the first match, so if names repeat, the last matching
            // index wins; an empty saved name selects nothing.
            if (!TextUtils.isEmpty(lastSelectedMaker) && albums != null && albums.size() > 0) {
                for (int i = 0; i < albums.size(); i++) {
                    if (lastSelectedMaker.equals(albums.get(i).getName())) {
                        pager.setCurrentItem(i);
                    }
                }
            }
            return;
        }
        boolean flag = false;
        GifRecent recent = GifRecent.INSTANCE;
        String lastSelected = recent.getLastSelected();
        // When the recent list is empty but it was the last choice, page 1 is shown instead,
        // provided more than one album exists.
        if (recent.isEmpty() && albums.size() > 1
                && "gif_recent".equals(lastSelected)) {
            pager.setCurrentItem(1);
        } else {
            if (albums != null && albums.size() > 0) {
                for (int i = 0; i < albums.size(); i++) {
                    String name = albums.get(i).getName();
                    if (lastSelected.equals(name)) {
                        pager.setCurrentItem(i);
                        GifRecent.INSTANCE.setLastSelected(name);
                        if ("gif_recent".equals(name)) {
                            sortButton.setVisibility(View.GONE);
                            allButton.setVisibility(View.VISIBLE);
                        } else {
                            sortButton.setVisibility(View.VISIBLE);
                            allButton.setVisibility(View.GONE);
                        }
                        flag = true;
                    }
                }
            }
            // No album matched, so unless it already was "gif_recent", the saved name is reset to
            // "gif_recent" and the lookup runs again.
            if (!flag && !"gif_recent".equals(lastSelected)) {
                GifRecent.INSTANCE.setLastSelected("gif_recent");
                selectDefaultAlbum();
            }
        }
    }

    /**
     * 选择对应的album
     *
     * @param name 对应的名字
     * @return 是否找到对应的album
     */
    public boolean selectAlbum(String name) {
        // Moves the pager to the first album whose name equals name and returns true. If no albums
        // are loaded yet, the name is kept in pendingAlbumName for setAlbums and false is
        // returned. A name that matches nothing also returns false but leaves any earlier pending
        // name in place. A null name with albums present throws inside the loop and is caught,
        // which also gives false.
        try {
            //错误判断
            if (pager == null || albums == null || albums.size() <= 0) {
                pendingAlbumName = name;
                return false;
            }
            for (int i = 0; i < albums.size(); i++) {
                if (name.equals(albums.get(i).getName())) {
                    pager.setCurrentItem(i);
                    pendingAlbumName = null;
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * Drag reordering of the icon strip is off until this is called; the callback routes moves to
     * GifAlbumAdapter.onItemMove and drag start and end to AlbumViewHolder.
     */
    public void attachDragSort() {
        try {
            ItemTouchCallback callback = new ItemTouchCallback(albumAdapter);
            itemTouchHelper = new ItemTouchHelper(callback);
            itemTouchHelper.attachToRecyclerView(recyclerView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The delete button is disabled when the grid on the current page has nothing to show; the
     * flag tells the grid whether to judge by GIF content.
     */
    private void updateAllState(ExpressionGridView gridView) {
        boolean flag = gridView.isGifListEmpty(galleryType == com.lorrelix.softkeyboard.sa.R.id.to_gif);
        allButton.setEnabled(!flag);
    }

    /**
     * Reads the expression skin and colours the pager, the button bar and the button tints. With
     * no skin, or on any parsing error, the current colours stay as they are and midColor and
     * bottomColor keep their previous values.
     */
    public void applySkin() {
        try {
            ExpressSkin expressSkin = SkinManager.getExpressSkin();
            if (expressSkin == null) {
                return;
            }
            int bkgColor = expressSkin.parse(expressSkin.midBkg);
            pager.setBackgroundColor(bkgColor);
            View buttonBar = findViewById(com.lorrelix.softkeyboard.sa.R.id.buttons);
            int bottomBkg = expressSkin.parse(expressSkin.bottomBkg);
            buttonBar.setBackgroundColor(bottomBkg);
            int bottomColor = expressSkin.parse(expressSkin.bottomColor);
            this.bottomColor = bottomColor;
            int midColor = expressSkin.parse(expressSkin.midColor);
            this.midColor = midColor;
            SkinManager.applyTint(addButton, bottomColor);
            SkinManager.applyTint(cancelButton, bottomColor);
            SkinManager.applyTint(sortButton, bottomColor);
            SkinManager.applyTint(allButton, bottomColor);
            SkinManager.applyTint(shadowImage, expressSkin.parse(expressSkin.bottomShadow));
        } catch (Exception ignore) {

        }

    }

    public void setKeyboard(ExpressionEventListener keyboard) {
        this.keyboard = keyboard;
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public Context getContext2() {
        return context;
    }

    @Override
    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void logError(String msg) {
        Logger.info(TAG, msg);
    }

    @Override
    public boolean needsUpdate() {
        // Equivalent to albums.isEmpty() || IS_EXPRESSION_UPDATED: a reload is needed when nothing
        // is loaded yet or the stored flag says the expressions changed.
        return !(!albums.isEmpty() && !PrefsUtils.getBoolean(context, "IS_EXPRESSION_UPDATED", false));
    }

    @Override
    public void onAlbumsLoaded(List<GifAlbum> albums) {
        // The first load uses refresh = false, which also clears IS_EXPRESSION_UPDATED inside
        // setAlbums.
        setAlbums(albums, false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachedToWindow = true;

    }

    @Override
    public void onClick(View v) {
        SoundManager.getInstance().playClick(v);
        switch (v.getId()) {
            case androidx.appcompat.R.id.add:
                if (addClickListener != null) {
                    addClickListener.onClick(v);
                }
                if (keyboard != null) {
                    keyboard.onPanelAction();
                }
                break;
            case com.lorrelix.softkeyboard.sa.R.id.sort:
                Intent manageAlbumIntent = new Intent(context, ExpressionManagerActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is set because the context here need not be an Activity,
                // and starting an Activity from a non-Activity context needs this flag.
                manageAlbumIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(manageAlbumIntent);
                ExpressionSortLogger.logAlbumSource(context, "点击表情面板的设置进入排序");
                if (keyboard != null) {
                    keyboard.onPanelAction();
                }
                break;

            case com.lorrelix.softkeyboard.sa.R.id.all_image:
                //点击表情面板删除表情
                ExpressionSortLogger.logAlbumSource(context, "点击表情面板删除表情按钮");
                // The delete screen gets a type code in DATA_KEY: 3 for the image editor, the
                // value from AiSkinConfig for maker mode (depending on whether the second icon is
                // selected), and 1 for anything else; GIF mode opens a separate screen with no
                // code.
                int type = 0;
                if (this.galleryType != com.lorrelix.softkeyboard.sa.R.id.to_gif) {
                    Intent deleteImageIntent = new Intent(context, DeleteImageActivity.class);
                    deleteImageIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (galleryType == com.lorrelix.softkeyboard.sa.R.id.to_maker) {
                        type = AiSkinConfig.getDeleteType(isSecondSelected());
                    } else if (galleryType == com.lorrelix.softkeyboard.sa.R.id.to_imageEditor) {
                        type = 3;
                    } else {
                        type = 1;
                    }
                    deleteImageIntent.putExtra("DATA_KEY", type);
                    context.startActivity(deleteImageIntent);
                } else {
                    Intent deleteGifIntent = new Intent(context, DeleteGifActivity.class);
                    deleteGifIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(deleteGifIntent);
                }
                if (keyboard != null) {
                    keyboard.onPanelAction();
                }
                break;
            case com.lorrelix.softkeyboard.sa.R.id.cancel:
                if (cancelListener != null) {
                    cancelListener.onCancelClick(v);
                }
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            // The save runs only when a drag changed the order and this view had been attached;
            // the album order is written on the io scheduler, and on completion the new order of
            // names is logged on the main thread.
            if (needsSave && attachedToWindow) {
                ExpressionAlbumManager.getInstance(getContext()).observeSaveAlbums(getContext(), albums)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<Object>() {
                            @Override
                            public void onComplete() {
                                List<String> order = new ArrayList<>();
                                for (int i = 0; i < albums.size(); i++) {
                                    order.add(albums.get(i).getName());
                                }
                                ExpressionSortLogger.logAlbumOrder(ExpressionGalleryView.this.getContext2(), order.toString());
                            }
                        });
                // Cleared right after subscribing, not on completion, so a failed save is not
                // retried on the next detach.
                needsSave = false;
            }
            attachedToWindow = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDiskDataLoaded(List<GifAlbum> albums) {
        setAlbums(albums, true);
    }

    @Override
    public void onDiskDataReloaded(List<GifAlbum> albums) {
        setAlbums(albums, true);
    }

    public void setOnCancelClickedListener(EmojiconsView.EmojiconCancelClickedListener onCancelClickedListener) {
        cancelListener = onCancelClickedListener;
    }

    public void setOnAddClickListener(View.OnClickListener listener) {
        addClickListener = listener;
    }

    public void setGalleryType(int id) {
        // galleryType is set before the loader is started, so the setAlbums call that follows a
        // load sees the right mode.
        galleryType = id;
        switch (id) {
            case com.lorrelix.softkeyboard.sa.R.id.to_gif:
                shadowImage.setVisibility(View.VISIBLE);
                modeListener.loadGif();
                break;
            case com.lorrelix.softkeyboard.sa.R.id.to_imageEditor:
                addButton.setVisibility(View.GONE);
                sortButton.setVisibility(View.GONE);
                allButton.setVisibility(View.VISIBLE);
                shadowImage.setVisibility(View.GONE);
                modeListener.loadImageEditor();
                break;
            case com.lorrelix.softkeyboard.sa.R.id.to_maker:
                sortButton.setVisibility(View.GONE);
                allButton.setVisibility(View.VISIBLE);
                if (AiSkinConfig.isEnabled()) {
                    addButton.setVisibility(View.GONE);
                    // In AI maker mode the add button is hidden and the shadow image is shifted by
                    // d_40 from the left.
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) shadowImage.getLayoutParams();
                    layoutParams.leftMargin = (int) DimenUtils.getDimension(com.lorrelix.softkeyboard.sa.R.dimen.d_40);
                }
                shadowImage.setVisibility(View.VISIBLE);
                modeListener.loadMaker();
                break;
        }
    }

    public void setChangeCategory(boolean isChangeCategory) {
        // Passes the category-change flag to every page the pager adapter currently holds.
        if (pager != null && pager.getAdapter() != null) {

            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                ExpressionGridView gridView = ((GalleryPagerAdapter) pager.getAdapter()).getGridView(i);
                gridView.updateSelection(isChangeCategory);
            }
        }
    }

    /**
     * Pager adapter over prebuilt grid views: each page is the grid view itself, so
     * instantiateItem adds it to the container and returns it as its own key, and isViewFromObject
     * compares by identity.
     */
    private class GalleryPagerAdapter extends PagerAdapter {
        private List<ExpressionGridView> gridViews;
        private int pendingRemovals = 0;

        GalleryPagerAdapter(List<ExpressionGridView> gridViews) {
            this.gridViews = gridViews;
        }

        public List<ExpressionGridView> getGridViews() {
            return gridViews;
        }

        /**
         * Shares the given list without copying, then refreshes it through notifyDataSetChanged().
         */
        public void setGridViews(List<ExpressionGridView> gridViews) {
            this.gridViews = gridViews;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed by its position in the current list, which after a drag comes
            // from the fresh copy set in setGridViews.
            container.removeView(gridViews.get(position));
        }

        @Override
        public int getCount() {
            return gridViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // 刷新后的前几次查询返回 POSITION_NONE，让页面重新创建
            if (pendingRemovals > 0) {
                pendingRemovals--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(gridViews.get(position));
            return gridViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void notifyDataSetChanged() {
            // Each grid is refreshed before super.notifyDataSetChanged() so that the re-created pages show updated
            // content.
            for (ExpressionGridView gridView : gridViews) {
                gridView.refreshIfCustomSaved(gridView);
            }
            // Example: with 5 pages, the next 5 getItemPosition calls return POSITION_NONE, so the
            // ViewPager tears down and re-adds every live page; later calls fall back to the
            // default.
            pendingRemovals = getCount();
            super.notifyDataSetChanged();
        }

        public ExpressionGridView getGridView(int position) {
            return gridViews.get(position);
        }
    }

    /**
     * Adapter for the icon strip. It tracks the highlighted position and, as the drag target,
     * keeps the three parallel lists in step while icons move.
     */
    private class GifAlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> implements ItemTouchAdapter {

        /**
         * Made once in init and never replaced: replaceAlbums copies the new albums into it.
         */
        private final List<GifAlbum> albums;
        private int selectedPosition = 0;
        /**
         * Index where the dragged icon ended up; onDragFinished uses it to select the matching
         * page and icon.
         */
        private int dragPosition;

        GifAlbumAdapter(List<GifAlbum> albums) {
            this.albums = albums;
        }

        @Override
        public void onItemSelected(int position) {

        }

        @Override
        public boolean onItemMove(int fromPostion, int toPosition) {
            try {
                // Index 0 is fixed: no move starts or ends there. Example: dragging from 2 onto 0
                // keeps dragPosition at 2 and returns false, so ItemTouchHelper does not move the
                // item.
                if (fromPostion == 0 || toPosition == 0) {
                    if (fromPostion == 0) {
                        dragPosition = 0;
                    } else {
                        dragPosition = fromPostion;
                    }
                    return false;
                }
                // The adapter albums, the view's albums and gridViews are swapped with the same
                // indices so that icon i, album i and page i still match; the pager sees the new
                // order only after onDragFinished.
                Collections.swap(albums, fromPostion, toPosition);
                Collections.swap(ExpressionGalleryView.this.albums, fromPostion, toPosition);
                Collections.swap(gridViews, fromPostion, toPosition);
                notifyItemMoved(fromPostion, toPosition);
                dragPosition = toPosition;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        public void replaceAlbums(List<GifAlbum> albums) {
            this.albums.clear();
            this.albums.addAll(albums);
        }

        @Override
        public int getItemCount() {
            return albums.size();
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public void onBindViewHolder(AlbumViewHolder holder, int position) {
            GifAlbum album = albums.get(position);
            // Recent albums show the built-in history icon, tinted with bottomColor when a skin
            // set one. Other albums load "<expression dir>/<name>/icon.png" and use a placeholder
            // when that file is missing.
            if (album.isRecent) {
                holder.iconView.setImageResource(com.lorrelix.emojicon.R.drawable.emoji_tab_history);
                if (bottomColor != 0) {
                    SkinManager.applyTint(holder.iconView, bottomColor);
                } else {
                    SkinManager.clearTint(holder.iconView);
                }
                holder.iconView.setPadding(recentPadding, 0, recentPadding, 0);
                holder.iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            } else {
                String albumName = album.getName();
                File iconFile = new File(ExpressionFileUtil.getExpressionDir(ExpressionGalleryView.this.getContext()) + "/" + albumName + "/icon.png");
                if (iconFile.exists()) {
                    holder.iconView.setImageURI(Uri.fromFile(iconFile));
                } else {
                    holder.iconView.setImageResource(com.lorrelix.softkeyboard.sa.R.drawable.place_holder);
                }
                SkinManager.clearTint(holder.iconView);
                holder.iconView.setPadding(itemPaddingH, itemPaddingV, itemPaddingH, itemPaddingV);
                holder.iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            // The selected highlight, and the AlbumSelection notice, are shown only in GIF mode
            // and AI maker mode; other modes show no selected icon.
            if (position == selectedPosition && (galleryType == com.lorrelix.softkeyboard.sa.R.id.to_gif || (AiSkinConfig.isEnabled() && isMakerType()))) {
                holder.iconView.setSelected(true);
                AlbumSelection.notifySelected(ExpressionGalleryView.this.getContext(), album.getName());
            } else {
                holder.iconView.setSelected(false);
            }
            // The red dot appears only on the "face_emoji" album in AI maker mode, and only until
            // the stored flag is set to false by a tap in onAlbumClicked.
            if (AiSkinConfig.isEnabled() && isMakerType() && "face_emoji".equals(album.getName())) {
                if (PrefsUtils.getBoolean(BaseApp.appContext, "AI_ICON_RED_POINT", true)) {
                    holder.redPointView.setVisibility(View.VISIBLE);
                } else {
                    holder.redPointView.setVisibility(View.GONE);
                }
            } else {
                holder.redPointView.setVisibility(View.GONE);
            }
            // The lambda captures the position from bind time; the notifyItemMoved calls during a
            // drag do not rebind, but onDragFinished rebinds every row through
            // notifyDataSetChanged.
            holder.iconView.setOnClickListener(view -> onAlbumClicked(position, album, holder, view));
        }

        private void onAlbumClicked(int position, GifAlbum album, AlbumViewHolder holder, View view) {
            // Resetting lastPosition makes the onPageSelected that follows treat the tap as a page
            // change, so the ad-click hook and the delete-button state run for the tapped page.
            lastPosition = Integer.MAX_VALUE;
            SoundManager.getInstance().playClick(view);
            pager.setCurrentItem(position);
            if (AiSkinConfig.isEnabled() && isMakerType() && "face_emoji".equals(album.getName()) && holder.redPointView.getVisibility() == View.VISIBLE) {
                PrefsUtils.putBoolean(BaseApp.appContext, "AI_ICON_RED_POINT", false);
                holder.redPointView.setVisibility(View.GONE);
            }

        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(com.lorrelix.softkeyboard.sa.R.layout.btn_gif, parent, false);
            ExpressSkin expressSkin = SkinManager.getExpressSkin();
            if (expressSkin != null) {
                // With a skin, the item background is cleared and the icon gets the skin's
                // selection drawable, so the selected state set in onBindViewHolder draws in skin
                // colours.
                view.setBackgroundColor(0);
                view.findViewById(com.lorrelix.softkeyboard.sa.R.id.cancel).setBackground(expressSkin.getBottomSelDrawable());
            }
            return new AlbumViewHolder(view);
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }
    }

    /**
     * Holds one strip icon and its red dot, and reacts to drag start and end from
     * ItemTouchCallback.
     */
    private class AlbumViewHolder extends RecyclerView.ViewHolder implements ItemTouchViewHolder {
        View itemView;
        ImageView iconView;
        View redPointView;

        public AlbumViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;
            iconView = itemView.findViewById(com.lorrelix.softkeyboard.sa.R.id.cancel);
            redPointView = itemView.findViewById(com.lorrelix.softkeyboard.sa.R.id.icon_red_point);
        }

        @Override
        public void onDragFinished() {
            try {
                // Undoes the long-press highlight set in onDragStarted.
                itemView.setBackground(null);
                itemView.setPadding(0, 0, 0, 0);
                scrollSuppressed = true;
                // The pager gets a fresh copy of the reordered gridViews; setGridViews then
                // notifies, so the pages are re-created in the new order before the pager moves to
                // the drop position.
                pagerAdapter.setGridViews(new ArrayList<>(gridViews));
                recyclerView.smoothScrollToPosition(albumAdapter.dragPosition);
                pager.setCurrentItem(albumAdapter.dragPosition);
                albumAdapter.setSelectedPosition(albumAdapter.dragPosition);
                albumAdapter.notifyDataSetChanged();
                // Only marks the order as changed; the write happens in onDetachedFromWindow.
                needsSave = true;
                // Posts the reordered album list on the default EventBus for any subscribers that
                // follow the album order.
                EventBus.getDefault().post(new AlbumIconInitializer(ExpressionGalleryView.this.getContext(), albums));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public void onDragStarted() {
            // Uses the skin's long-press drawable when there is a skin, and the bg_card drawable
            // otherwise.
            ExpressSkin skin = SkinManager.getExpressSkin();
            if (skin != null) {
                itemView.setBackground(skin.getBottomLongPressDrawable());
            } else {
                itemView.setBackgroundResource(com.lorrelix.softkeyboard.sa.R.drawable.bg_card);
            }
            SoundManager.getInstance().playLongPress(itemView);
            new EventTracker(context).setEvent("SortExpress").addArgument("sorting", "表情面板排序").send();
        }
    }

    /**
     * These field initializers run before any constructor body, so the padding values are ready
     * when init and the first binding need them.
     */
    int recentPadding = (int) DimenUtils.getDimension(R.dimen.d_8);
    int itemPaddingH = (int) DimenUtils.getDimension(R.dimen.d_10);
    int itemPaddingV = (int) DimenUtils.getDimension(com.lorrelix.softkeyboard.sa.R.dimen.d_6);
}
