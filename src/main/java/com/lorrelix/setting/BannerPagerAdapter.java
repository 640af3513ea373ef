/*
 * Supplies a ViewPager with one page per drawable resource id in the list, each page inflated from
 * a banner layout that holds a single image. A page is added to the container when it is
 * instantiated and removed when it is destroyed. The inflated view itself is the page key, which
 * isViewFromObject matches by identity.
 */
package com.lorrelix.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.view.NiceImageView;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
    private List<Integer> bannerDrawables;
    private Context context;

    public BannerPagerAdapter(Context context, List<Integer> bannerDrawable) {
        this.bannerDrawables = bannerDrawable;
        this.context = context;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return bannerDrawables.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // With no context from the constructor, the container's context is used and kept for later
        // pages.
        if(context == null && container != null){
            context = container.getContext();
        }
        // attachToRoot is false because the view is added to the container by hand below.
        View bannerView = LayoutInflater.from(context).inflate(R.layout.guide_banner_view, container, false);
        NiceImageView bannerImg = bannerView.findViewById(R.id.iv_banner_content);
        bannerImg.setImageResource(bannerDrawables.get(position));
        container.addView(bannerView);
        return bannerView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
