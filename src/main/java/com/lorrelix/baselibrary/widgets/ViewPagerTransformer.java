package com.lorrelix.baselibrary.widgets;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager page transformer: with scale set, the pages beside the current one shrink (to 85% one
 * page away) so the current page stands out; without it pages slide as usual.
 */
public class ViewPagerTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private final boolean scale;

    public ViewPagerTransformer(boolean scale) {
        this.scale = scale;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (!scale) {
            return;
        }
        float factor = Math.max(MIN_SCALE, 1 - Math.abs(position) * (1 - MIN_SCALE));
        page.setScaleX(factor);
        page.setScaleY(factor);
    }
}
