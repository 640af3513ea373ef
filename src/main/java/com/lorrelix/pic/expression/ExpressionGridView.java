/*
 * Shows one expression album as a five-column grid that can lay out right to left, and forwards
 * item and add clicks to the listener given through setKeyboard. Items come either from the shared
 * recent list, with this view registered as its listener, or from the files in the album's folder.
 * Folder files are sorted by a rule chosen from the album name, and an ad item may be placed
 * first. When an ad is placed, a ClickBinder checks exposure through hasAd and reportAdExposure,
 * and the selection and ad-click calls reset and re-run that check.
 */
package com.lorrelix.pic.expression;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.api.model.GifBoardAdItem;
import com.lorrelix.api.model.NewStickerAd;
import com.lorrelix.baselibrary.RtlGridLayoutManager;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.ClickBinder;
import com.lorrelix.baselibrary.utils.LogUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.ViewUtils;
import com.lorrelix.customskin.ai.AiSkinConfig;
import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.pic.adapter.GifAdapter;
import com.lorrelix.pic.expression.ad.ExpressionAdHelper;
import com.lorrelix.pic.model.Gif;
import com.lorrelix.pic.model.GifAlbum;
import com.lorrelix.pic.util.CustomExpressSortUtilKt;
import com.lorrelix.pic.util.ExpressionFileUtil;
import com.lorrelix.util.RtlUtils;
import com.lorrelix.util.ads.AdDataIds;
import com.lorrelix.util.ads.ImeAdReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

public class ExpressionGridView extends RecyclerView implements Refreshable {
    /**
     * Given to both the layout manager and the adapter so their column counts agree.
     */
    private static final int GRID_SPAN_COUNT = 5;
    private GifAlbum album;
    private Context context;
    private ExpressionEventListener keyboard;
    /**
     * The list last passed to the adapter, replaced on each reload. hasAd and isGifListEmpty read
     * it.
     */
    private List<Gif> gifs = new ArrayList<>();

    private final GifAdapter adapter;
    /**
     * Set only when an ad item is placed at the head of the list; a later reload without an ad
     * does not clear it.
     */
    private String adId;
    private NewStickerAd stickerAd;
    /**
     * Created only when adId is non-empty and null otherwise. Every caller except trackExposure
     * checks for null.
     */
    private ClickBinder exposureTracker = null;


    public static final String ICON_FILE_NAME = "icon.png";
    public static final String INFO_FILE_NAME = "info.json";

    public ExpressionGridView(Context context, GifAlbum gifAlbum, int width,View emptyView,int tintColor) {
        super(context);
        this.context = context;
        this.album = gifAlbum;
        RtlGridLayoutManager layout = new RtlGridLayoutManager(context, GRID_SPAN_COUNT);
        layout.setRtl(RtlUtils.isRtl());
        setLayoutManager(layout);
        adapter = new GifAdapter(context, new ArrayList<>(), width,emptyView,tintColor);
        adapter.setLayoutManager(layout);
        adapter.setSpanCount(GRID_SPAN_COUNT);
        // The keyboard field is read at click time, so setKeyboard must be called before the first
        // click.
        adapter.setOnGifClickListener(new GifAdapter.OnGifClickListener() {
            @Override
            public void onGifClick(Gif gif) {
                keyboard.onGifClick(gif);
            }

            @Override
            public void onAddClick() {
                keyboard.onAddClick();
            }
        });
        setAdapter(adapter);
        // Called after setAdapter so the first data set reaches the attached adapter.
        bindAlbum();
    }

    private void bindAlbum() {
        // Recent albums register this view with GifRecent, so its refresh() reloads the grid.
        if (album.isRecent) {
            GifRecent.INSTANCE.addListener(this);
        }
        reloadGifs();
    }

    /**
     * Orders files by the number after "prefix_". For "pack_2.gif" and "pack_10.gif", 2 and 10
     * give diff 8 > 0, which returns -1. So 2 sorts before 10 numerically, where a plain string
     * sort would put "10" first.
     */
    private static int compareByNumber(String prefix, Gif o1, Gif o2) {
        String o1Num = o1.getFile().getName().replace(prefix+"_","");
        o1Num = o1Num.replace(".png", "")
                .replace(".jpg", "")
                .replace(".jpeg", "")
                .replace(".gif", "")
                .replace(".webp", "");
        String o2Num = o2.getFile().getName().replace(prefix+"_","");
        o2Num = o2Num.replace(".png", "")
                .replace(".jpg", "")
                .replace(".jpeg", "")
                .replace(".gif", "")
                .replace(".webp", "");
        // A name that does not reduce to a number throws NumberFormatException, which getLocalGifs
        // catches and skips.
        long o1Value = Long.parseLong(o1Num);
        long diff = Long.parseLong(o2Num) - o1Value;
        if (diff == 0) {
            return 0;
        } else if (diff > 0) {
            return -1;
        } else {
            return 1;
        }
    }

    private List<Gif> getLocalGifs() {
        // Every regular file in the album folder becomes an item except the icon and info files. A
        // missing folder or a failed listing gives an empty list.
        List<Gif> gifs = new ArrayList<>();
        String albumPath = ExpressionFileUtil.getExpressionDir(context) + "/" + album.getName() + "/";
        File albumDir = new File(albumPath);
        if (albumDir.exists()) {
            File[] files = albumDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile() && !ICON_FILE_NAME.equals(file.getName()) && !INFO_FILE_NAME.equals(file.getName())) {
                        gifs.add(new Gif(file));
                    }
                }
            }
        }

        try {
            String expName = album.getName();
            // Numeric ordering applies only to albums whose name has none of the three markers;
            // those albums are sorted below by their own rules.
            if (!expName.contains("emoji_maker") && !expName.contains(AiSkinConfig.PREFIX) && !expName.contains("gif_imageEditor")) {
                Collections.sort(gifs, (o1, o2) -> compareByNumber(expName,o1, o2));
            }
        } catch (Exception e) {

        }

        try {
            // The rule is chosen from the first file's path. On an empty list get(0) throws, the
            // exception is caught, and the sort is skipped.
            if (gifs.get(0).getFile().getAbsolutePath().contains("emoji_maker")) {
                Collections.sort(gifs, (o1, o2) -> compareEmojiMaker(o1, o2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // AI skin ordering applies only while that feature is enabled.
        if (AiSkinConfig.isEnabled()) {
            try{
                if (gifs.get(0).getFile().getAbsolutePath().contains(AiSkinConfig.PREFIX) ) {
                    Collections.sort(gifs, (o1, o2) -> compareCustomSkin(o1, o2));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        try {
            if (gifs.get(0).getFile().getAbsolutePath().contains("gif_imageEditor")) {
                Collections.sort(gifs, (o1, o2) -> compareImageEditor(o1, o2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            String albumName = album.getName();
            GifBoardAdItem adItem = ExpressionAdHelper.getInstance().getAdItem(albumName);
            // The ad item goes to index 0 when its app is not installed, or when it is installed
            // and isInstallShow is true. Its ids are kept for reporting.
            if (adItem != null) {
                String packageName = adItem.getPackageName();
                if (AppUtils.isAppInstalled(context, packageName)) {
                    if (adItem.isInstallShow()){
                        gifs.add(0,new Gif(adItem));
                        adId = adItem.getAdId();
                        stickerAd = adItem.getAdNew();
                    }
                } else {
                    gifs.add(0,new Gif(adItem));
                    adId = adItem.getAdId();
                    stickerAd = adItem.getAdNew();
                }
            }
        } catch (Exception e) {
        }

        return gifs;
    }

    private static int compareEmojiMaker(Gif f1, Gif f2) {
        // Each of these comparators passes its own mode number to compareByOrder, which does the
        // ordering by file name.
        return CustomExpressSortUtilKt.compareByOrder(f1.getFile().getName(),f2.getFile().getName(),2);
    }

    private static int compareCustomSkin(Gif f1, Gif f2) {
        return CustomExpressSortUtilKt.compareByOrder(f1.getFile().getName(),f2.getFile().getName(),4);
    }

    private static int compareImageEditor(Gif f1, Gif f2) {
        return CustomExpressSortUtilKt.compareByOrder(f1.getFile().getName(),f2.getFile().getName(),3);
    }

    private void trackExposure() {
        // Called only from reportAdClick, after exposureTracker has been checked for null.
        exposureTracker.exposeIfNeeded();
    }

    private void reportAdClick() {
        // Logs the show and, when a sticker ad exists, reports type one. It then resets the
        // tracker and checks exposure again once layout is done, so the ad can be counted again.
        StickerAdStats.logShow(adId);
        if (stickerAd != null) {
            ImeAdReporter.shared().reportTypeOne("sticker_pack",
                    stickerAd.getId(), stickerAd.getAd_app(), AdDataIds.shared().getStickerAdId());
        }
        if (exposureTracker != null) {
            exposureTracker.reset();
            ViewUtils.runWhenLaidOut(this, () -> trackExposure());
        }
    }

    /**
     * Predicate for ClickBinder: true only for an index within the current list whose item carries
     * an ad.
     */
    private Boolean hasAd(Integer index) {
        boolean result = false;
        if (index < 0 || index >= gifs.size()) {
            result = false;
        } else if (gifs.get(index).getAd() != null) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Called by ClickBinder once the ad counts as exposed, and reports type two for the sticker
     * ad.
     */
    private Unit reportAdExposure(Integer index, View view) {
        LogUtils.debug("AdExposure","stickerAd 有效曝光");
        if (stickerAd != null) {
            ImeAdReporter.shared().reportTypeTwo("sticker_pack", stickerAd.getId(),
                    stickerAd.getAd_app(), AdDataIds.shared().getStickerAdId());
        }
        return null;
    }

    private void reloadGifs() {
        // Recent albums take the shared recent list. Others rebuild from the folder, which may
        // also set adId.
        if (album.isRecent) {
            gifs = GifRecent.INSTANCE.getRecentGifs();
        } else {
            gifs = getLocalGifs();
        }
        // An AI skin album with at most one entry is cleared so the grid shows nothing.
        if (AiSkinConfig.isAiSkin(album.getName()) && gifs.size() <= 1) {
            gifs.clear();
        }
        adapter.setData(gifs,album.isRecent);
        if (!TextUtils.isEmpty(adId)) {
            // A new tracker is made on each reload while an ad id is held.
            exposureTracker = new ClickBinder(this, this::hasAd, this::reportAdExposure);
        }
    }

    public boolean isGifListEmpty(boolean isRecent) {
        // A recent list counts as empty with no entries; any other list counts as empty with one
        // entry or fewer.
        if (isRecent) {
            return gifs == null || gifs.size() <= 0;
        } else {
            return gifs == null || gifs.size() <= 1;
        }
    }

    public void updateSelection(boolean selected) {
        // Reset lets exposure count again; a selected page checks it at once.
        if (exposureTracker != null) {
            exposureTracker.reset();
            if (selected) {
                exposureTracker.exposeIfNeeded();
            }
        }
    }

    public void postAdClick() {
        // Does nothing without an ad id. Otherwise the report is posted to run later on this
        // view's message queue.
        if (!TextUtils.isEmpty(adId)) {
            post(() -> reportAdClick());
        }
    }

    public void refreshIfCustomSaved(ExpressionGridView instance) {
        // The "custom_saved" flag is cleared after one reload, so each save triggers a single
        // refresh. The album name checked is the passed instance's, but this view is the one
        // reloaded.
        if (PrefsUtils.getBoolean(getContext(), "custom_saved", false) &&
                instance.album.getName().equals("custom")) {
            reloadGifs();
            PrefsUtils.putBoolean(getContext(), "custom_saved", false);
        }
    }

    /**
     * Called through the Refreshable listener registered with GifRecent, and by any other holder
     * of this view.
     */
    @Override
    public void refresh() {
        reloadGifs();
    }

    public void setGifAlbum(GifAlbum album) {
        // Rebinds to the new album and registers again with GifRecent when the album is recent.
        this.album = album;
        bindAlbum();
    }

    public void setKeyboard(ExpressionEventListener keyboard) {
        this.keyboard = keyboard;
    }
}
