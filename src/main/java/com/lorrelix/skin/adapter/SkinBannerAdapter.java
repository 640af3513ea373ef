/*
 * Pager adapter for a banner of skins: each page is inflated from a layout and shows the skin's
 * preview image, an ad marker and, for VIP users, a VIP marker, and a tap passes that page's skin
 * to the registered listener. setSkins swaps the list and notifies the pager. Because
 * getItemPosition reports every page as gone, the pager then rebuilds all visible pages from the
 * new list. The view a page inflates is also the key object the pager tracks it by.
 */
package com.lorrelix.skin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.billings.VipUserTools;
import com.lorrelix.gifts.TaskAccountUtil;
import com.lorrelix.imagelibrary.ImageLoader;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.Skin;

import java.util.List;

public class SkinBannerAdapter extends PagerAdapter {

    private Context context;
    private List<Skin> skins;
    private int pageCode;
    private OnSkinClickListener clickListener;

    public SkinBannerAdapter(Context context, List<Skin> skins, int pageCode) {
        this.context = context;
        this.skins = skins;
        this.pageCode = pageCode;
    }

    /**
     * Returns null only when no list is set; otherwise the position must lie in 0..size-1 or
     * List.get throws.
     */
    public Skin getSkin(int position){
        if(skins != null){
            return skins.get(position);
        }else{
            return null;
        }
    }

    public void setSkins(List<Skin> skins) {
        this.skins = skins;
        notifyDataSetChanged();
    }

    /**
     * Must be set before any page is tapped, since onItemClick calls it directly.
     */
    public void setOnBannerClickListener(OnSkinClickListener listener){
        this.clickListener = listener;
    }

    // Forces all pages to be recreated when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return skins == null ? 0 : skins.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Not attached at inflation; the view is added to the container further down and returned
        // as the page key.
        View rootView = LayoutInflater.from(context).inflate(R.layout.skin_banner_view, container, false);
        final Skin skin = getSkin(position);
        ImageLoader.loadImage(BaseApp.sContext, skin.getPreview_url(), R.color.shimmer_loading_color, rootView.findViewById(R.id.image));
        ImageView adImage = rootView.findViewById(R.id.ad_identify);
        if (skin.isAd()) {
            adImage.setVisibility(View.VISIBLE);
        } else {
            adImage.setVisibility(View.GONE);
        }
        ImageView vipImage = rootView.findViewById(R.id.vip_image);
        // The VIP marker is set only for VIP users, and shows when the skin is vip_only or the
        // task account lists it as a VIP skin.
        if(VipUserTools.getInstance().isVipUser()) {
            if (skin.isVip_only() || TaskAccountUtil.getInstance().isVipSkin(skin.getName())) {
                vipImage.setVisibility(View.VISIBLE);
            } else {
                vipImage.setVisibility(View.GONE);
            }
        }
        // The lambda captures the skin bound at creation, so a tap reports that skin even after
        // the list changes, until the page is rebuilt.
        rootView.setOnClickListener((v)->onItemClick(skin, v));
        container.addView(rootView);
        return rootView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view instantiateItem returned, so removing it undoes exactly that
        // page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity check works because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    private void onItemClick(Skin skin, View view) {
        clickListener.onSkinClick(skin);
    }


   public interface OnSkinClickListener{
        void onSkinClick(Skin skin);
    }
}
