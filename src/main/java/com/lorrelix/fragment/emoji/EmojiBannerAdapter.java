/*
 * Supplies the pages of a ViewPager banner, one per GifAlbum, and decides what a tap on each page
 * does. Each page loads an image and shows an ad mark only for ad entries. Tapping a regular album
 * opens its detail screen, while tapping an ad reports the click and, depending on a type string
 * carried in the album's preview field, opens a store listing, a web page or an installed app.
 * setAlbums swaps the list, and because every item reports POSITION_NONE, all pages are rebuilt.
 */
package com.lorrelix.fragment.emoji;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.lorrelix.baselibrary.event.NewSkinBannerAd;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.AppUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.imagelibrary.ImageLoader;
import com.lorrelix.pic.detail.AlbumDetailActivity;
import com.lorrelix.pic.model.GifAlbum;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.util.ads.AdDataIds;
import com.lorrelix.util.ads.ImeAdHelper;
import com.lorrelix.util.ads.ImeAdReporter;
import com.lorrelix.view.BrowserBridgeActivity;
import com.lorrelix.view.KeyboardBridgeActivity;

import java.util.List;

public class EmojiBannerAdapter extends PagerAdapter {

    private Context context;
    private List<GifAlbum> albums;
    private int pageCode;

    public EmojiBannerAdapter(Context mContext, List<GifAlbum> mList, int mPageCode) {
        context = mContext;
        albums = mList;
        pageCode = mPageCode;
    }

    /**
     * Returns null only when no list is set; an index outside the list throws, so callers must
     * stay below getCount.
     */
    public GifAlbum getAlbum(int position) {
        if (albums != null) {
            return albums.get(position);
        }
        return null;
    }

    public void setAlbums(List<GifAlbum> data) {
        this.albums = data;
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return albums == null ? 0 : albums.size();
    }

    /**
     * Reporting POSITION_NONE for every object makes the ViewPager destroy and re-create all pages
     * after notifyDataSetChanged, which is what lets setAlbums replace content already on screen.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.skin_banner_view, container, false);
        final GifAlbum album = getAlbum(position);
        ImageView mark = view.findViewById(R.id.ad_identify);
        // An ADPosition of -1 marks a regular album, which shows its preview image and hides the
        // ad mark; any other value shows the ad picture with the mark visible.
        if (album.getADPosition() == -1) {
            ImageLoader.loadImage(BaseApp.context, album.getPre_view(), 0, view.findViewById(R.id.image));
            mark.setVisibility(View.GONE);
        } else {
            ImageLoader.loadImage(BaseApp.context, album.getPicUrl(), 0, view.findViewById(R.id.image));
            mark.setVisibility(View.VISIBLE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A regular album logs the tap with its name and opens the detail screen with a
                // banner source tag.
                if (album.getADPosition() == -1) {
                    new EventTracker(BaseApp.context).event("EmojiBannerClick").param("click", album.getName()).send();
                    context.startActivity(AlbumDetailActivity.start(context, album,"banner"));
                } else {
                    try {
                        // NEW_TASK lets the view intent start even when the context is not an
                        // Activity. The intent is kept only for the store branch and is set to
                        // null wherever the click is handled another way.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        NewSkinBannerAd ad = album.getEmojiBannerAd();
                        // When ad data is present, this report is sent on every ad click, before
                        // the branch-specific report below.
                        if (ad != null) {
                            ImeAdReporter.shared().reportTypeTwo("emoji_banner"
                                    , ad.getId()
                                    , ad.getAd_app()
                                    , AdDataIds.shared().getEmojiBannerId());
                        }
                        // For ad entries the preview field holds the action type rather than an
                        // image: apk, url or openApk; any other value takes no action.
                        String up = album.getPre_view();
                        if ("apk".equals(up)) {
                            // The store listing's package id comes from the description when
                            // isIraqRegion holds, and from the download URL field otherwise.
                            if (ImeAdHelper.isIraqRegion()) {
                                intent.setData(Uri.parse("market://details?id=" + album.getDescription()));
                            } else {
                                intent.setData(Uri.parse("market://details?id=" + album.getDownloadUrl()));
                            }
                            if (ad != null) {
                                ImeAdReporter.shared().reportTypeFive("emoji_banner"
                                        , ad.getId()
                                        , ad.getAd_app()
                                        , AdDataIds.shared().getEmojiBannerId());
                            }
                        } else if ("url".equals(up)) {
                            BrowserBridgeActivity.openUrl(album.getDownloadUrl());
                            intent = null;
                            if (ad != null) {
                                ImeAdReporter.shared().reportTypeSix("emoji_banner"
                                        , ad.getId()
                                        , ad.getAd_app()
                                        , AdDataIds.shared().getEmojiBannerId());
                            }
                        } else if ("openApk".equals(up)) {
                            // If the package named in the description is installed, it is
                            // launched. Otherwise the download URL is opened in a browser, with
                            // the same report as the url branch.
                            if (AppUtils.isAppInstalled(BaseApp.context, album.getDescription())) {
                                KeyboardBridgeActivity.openPackage(album.getDescription());
                                intent = null;
                                if (ad != null) {
                                    ImeAdReporter.shared().reportTypeFour("emoji_banner"
                                            , ad.getId()
                                            , ad.getAd_app()
                                            , AdDataIds.shared().getEmojiBannerId());
                                }
                            } else {
                                BrowserBridgeActivity.openUrl(album.getDownloadUrl());
                                intent = null;
                                if (ad != null) {
                                    ImeAdReporter.shared().reportTypeSix("emoji_banner"
                                            , ad.getId()
                                            , ad.getAd_app()
                                            , AdDataIds.shared().getEmojiBannerId());
                                }
                            }
                        } else {
                            intent = null;
                        }
                        // resolveActivity keeps a store intent that no installed app can handle
                        // from being started.
                        if (intent != null && intent.resolveActivity(BaseApp.context.getPackageManager()) != null) {
                            context.startActivity(intent);
                        }
                        // Records the album name and action type; an exception thrown earlier in
                        // this handler skips it.
                        new EventTracker(BaseApp.context).event("ad_promotion").param("click", "emojiBanner")
                                .param("ad_id", album.getName())
                                .param("type", up).send();
                    } catch (Exception e) {
                    }
                }
            }
        });
        // The view is both added and returned as the page key, which isViewFromObject and
        // destroyItem rely on.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
