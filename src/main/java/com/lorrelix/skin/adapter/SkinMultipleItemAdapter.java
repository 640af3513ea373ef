/*
 * List adapter for a mixed skin screen, built on BaseMultiItemQuickAdapter: each
 * SkinMultipleItem's type number picks a layout registered in the constructor, and convert fills
 * that layout. Downloadable skins (1), local skins (6), category headers (2 and 3), dividers (5)
 * and promoted skin ads (7) have cases; the other registered types only show their layout as
 * inflated. Both skin rows mark the current skin by comparing the "current_skin_name" preference,
 * which falls back to SkinHelper's default name, with the skin name, ignoring case. replaceData
 * also accepts null, which empties the list.
 */
package com.lorrelix.skin.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrelix.api.model.SkinMultipleItem;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.event.NewSkinListAd;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.billings.VipUserTools;
import com.lorrelix.gifts.TaskAccountUtil;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.imagelibrary.ImageLoader;
import com.lorrelix.skin.SkinPreviewLoader;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinHelper;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.util.ads.AdDataIds;
import com.lorrelix.util.ads.ImeAdReporter;

import java.io.File;
import java.util.Collection;
import java.util.List;

public class SkinMultipleItemAdapter extends BaseMultiItemQuickAdapter<SkinMultipleItem, BaseViewHolder> {
    public SkinMultipleItemAdapter(List<SkinMultipleItem> data) {
        super(data);
        // These numbers must match the type each SkinMultipleItem reports; types 4, 10, 15 and 20
        // have a layout but no case in convert.
        addItemType(1, R.layout.skin_list_item);
        addItemType(6, R.layout.skin_local);
        addItemType(2, R.layout.skin_list_category);
        addItemType(3, R.layout.skin_big_category);
        addItemType(4, R.layout.skin_empty_item);
        addItemType(5, R.layout.skin_item_divider);
        addItemType(7, R.layout.skin_list_ad);
        addItemType(10, R.layout.mix_list_sdk_ad);
        addItemType(15, R.layout.list_ad_placeholder);
        addItemType(20, R.layout.view_skin_loading);

    }

    @Override
    protected void convert(BaseViewHolder helper, SkinMultipleItem item) {
        // The view type comes from the item's type, so it selects both the layout above and the
        // binding branch below.
        switch (helper.getItemViewType()) {
            case 1:
                Skin skin = item.getSkin();
                // A type-1 item without a skin leaves the row as it stands.
                if (skin == null) {
                    return;
                }
                // Installed skins show the text label and hide the download icon; skins not yet
                // installed show the icon instead.
                if (skin.isInstalled()) {
                    helper.getView(R.id.download_text).setVisibility(View.VISIBLE);
                    helper.getView(R.id.download_icon).setVisibility(View.GONE);
                } else {
                    helper.getView(R.id.download_text).setVisibility(View.GONE);
                    helper.getView(R.id.download_icon).setVisibility(View.VISIBLE);
                }
                // The VIP badge is only evaluated with the coin/VIP program on. It appears when the
                // task account marks the skin as VIP or the skin itself is vip_only.
                if (VipUserTools.getInstance().isVipUser()) {
                    boolean isVip = TaskAccountUtil.getInstance().isVipSkin(skin.getName());
                    if (isVip || skin.isVip_only()) {
                        helper.getView(R.id.vip_skin_image).setVisibility(View.VISIBLE);
                    } else {
                        helper.getView(R.id.vip_skin_image).setVisibility(View.GONE);
                    }
                }
                // A remote preview URL wins, and only that branch tells SkinPreviewLoader the
                // preview was shown.
                if (!TextUtils.isEmpty(skin.getPreview_url())) {
                    ImageLoader.loadImage(helper.itemView.getContext(), skin.getPreview_url(), R.color.shimmer_loading_color, (ImageView) helper.getView(R.id.keyboard_image));
                    SkinPreviewLoader.onPreviewShown(skin);
                } else {
                    try {
                        // Fall back to the locally stored preview image
                        File file = new File(SkinManager.getSkinDir(BaseApp.sContext, skin) + "preview.png");
                        if (!file.exists()) {
                            file = new File(file.getParent(), "preview.webp");
                        }
                        ImageLoader.loadImage(BaseApp.sContext, file, R.color.shimmer_loading_color, (ImageView) helper.getView(R.id.keyboard_image));

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                helper.setTypeface(R.id.skin_name_text, FontManager.getInstance().getTextTypeface());
                helper.setText(R.id.skin_name_text, skin.getTitle());

                // The default name stands in when no skin has been saved, so on a fresh install
                // the default skin's row is marked; with the preference at "Classic", a skin named
                // "classic" is also marked because case is ignored.
                String defaultName = SkinHelper.getDefaultSkinName(BaseApp.sContext);
                String selectedName = PrefsUtils.getString(BaseApp.sContext, "current_skin_name", defaultName);
                if (selectedName.equalsIgnoreCase(skin.getName())) {
                    helper.setVisible(R.id.item_selected, true);

                } else {
                    helper.setVisible(R.id.item_selected, false);
                }
                break;
            case 6:
                Skin localSkin = item.getSkin();
                if (localSkin == null) {
                    return;
                }
                // Local rows base the VIP marker on the task account only and do not consult
                // vip_only.
                if (VipUserTools.getInstance().isVipUser()) {
                    if (TaskAccountUtil.getInstance().isVipSkin(localSkin.getName())) {
                        helper.getView(R.id.vip_skin_image).setVisibility(View.VISIBLE);
                    } else {
                        helper.getView(R.id.vip_skin_image).setVisibility(View.GONE);
                    }
                }
                String key = localSkin.getName();
                // Three names use bundled drawables; every other local skin gets its preview
                // through SkinPreviewLoader.loadPreview.
                if ("pic1".equals(key)) {
                    ImageLoader.loadImage(mContext, R.drawable.skin_pic1, R.color.shimmer_loading_color, (ImageView) helper.getView(R.id.keyboard_image));
                } else if ("pic2".equals(key)) {
                    ImageLoader.loadImage(mContext, R.drawable.skin_pic2, R.color.shimmer_loading_color, (ImageView) helper.getView(R.id.keyboard_image));
                } else if ("default".equals(key)) {
                    ImageLoader.loadImage(mContext, R.drawable.share_preview_skin, R.color.shimmer_loading_color, (ImageView) helper.getView(R.id.keyboard_image));
                } else {
                    SkinPreviewLoader.loadPreview(helper.itemView.getContext(), localSkin, (ImageView) helper.getView(R.id.keyboard_image));

                }
                TextView textView = helper.getView(R.id.skin_name_text);
                textView.setTypeface(FontManager.getInstance().getTextTypeface());
                // The default skin keeps its own title only when the default is the classic skin
                // or showDefaultTitle allows it; otherwise it is labelled with the skin_classic
                // string.
                if (SkinHelper.isDefaultSkin(BaseApp.sContext, key)) {
                    if (SkinHelper.defaultSkinName.equals(SkinManager.classicSkinName) || SkinHelper.showDefaultTitle()) {
                        textView.setText(localSkin.getTitle());

                    } else {
                        textView.setText(R.string.skin_classic);
                    }
                } else {
                    textView.setText(localSkin.getTitle());

                }

                String defaultName1 = SkinHelper.getDefaultSkinName(BaseApp.sContext);
                String selectedName1 = PrefsUtils.getString(BaseApp.sContext, "current_skin_name", defaultName1);
                if (selectedName1.equalsIgnoreCase(localSkin.getName())) {
                    helper.setVisible(R.id.item_selected, true);

                } else {
                    helper.setVisible(R.id.item_selected, false);
                }
                break;
            case 2:
                TextView titleTv = helper.getView(R.id.title);
                titleTv.setTypeface(FontManager.getInstance().getTitleTypeface());
                titleTv.setText(item.getContent());
                helper.setTypeface(R.id.more, FontManager.getInstance().getTextTypeface());
                // The "more" link appears per item.isMore(), and addOnClickListener sends its taps
                // to the adapter's child-click listener, not the row click listener; the big
                // header does the same with its own link.
                helper.setVisible(R.id.more, item.isMore());
                helper.addOnClickListener(R.id.more);
                break;
            case 3:
                TextView bigTitleTv = helper.getView(R.id.big_category);
                bigTitleTv.setTypeface(FontManager.getInstance().getTitleTypeface());
                bigTitleTv.setText(item.getContent());
                helper.setTypeface(R.id.big_category_more, FontManager.getInstance().getTextTypeface());
                helper.setVisible(R.id.big_category_more, item.isMore());
                helper.addOnClickListener(R.id.big_category_more);
                break;
            case 5:
                // Dividers have nothing to bind.
                break;
            case 7:
                Skin adSkin = item.getSkin();
                // Ad rows always show the ad marker, whether or not a preview URL is set.
                helper.setVisible(R.id.ad_identify, true);
                if (!TextUtils.isEmpty(adSkin.getPreview_url())) {
                    ImageLoader.loadImage(helper.itemView.getContext(), adSkin.getPreview_url(), R.color.shimmer_loading_color, (ImageView) helper.getView(R.id.skin_list_ad));
                    // The impression event and the ad report run on every bind that has a preview
                    // URL, including rebinding after scrolling back; a skin named "x" is reported
                    // as "skin_x".
                    new EventTracker(BaseApp.sContext)
                            .setEvent("ad_promotion")
                            .addArgument("showDetail", "skin_" + adSkin.getName())
                            .send();
                    NewSkinListAd adSkinData = adSkin.getSkinListAd();
                    // The ad reporter is called only when the skin carries ad data, using the
                    // skin-list ad id from AdDataIds.
                    if (adSkinData != null) {
                        ImeAdReporter.shared().reportTypeOne("skin_list", adSkinData.getId(), adSkinData.getAd_app(), AdDataIds.shared().getSkinListId());
                    }
                }

                break;
        }
    }

    @Override
    public void replaceData(Collection<? extends SkinMultipleItem> data) {
        // A null argument clears the current list in place and refreshes; a non-null one goes to
        // the base replacement.
        if (data == null) {
            if (mData != null) {
                mData.clear();
                notifyDataSetChanged();
            }
        } else
            super.replaceData(data);

    }
}
