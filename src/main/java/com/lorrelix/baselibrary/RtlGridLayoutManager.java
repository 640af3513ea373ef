/*
 * Forces a grid's columns into right-to-left order: setRtl stores a flag and asks for a fresh
 * layout, and the layout pass reads it through the overridden isLayoutRTL.
 */
package com.lorrelix.baselibrary;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid that can lay its columns out right to left whatever the view's layout direction.
 */
public class RtlGridLayoutManager extends GridLayoutManager {

    private boolean rtl;

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public RtlGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    public RtlGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
        requestLayout();
    }

    @Override
    protected boolean isLayoutRTL() {
        // The flag can only add right to left; with it false, the view's own layout direction
        // still decides.
        return rtl || super.isLayoutRTL();
    }
}
