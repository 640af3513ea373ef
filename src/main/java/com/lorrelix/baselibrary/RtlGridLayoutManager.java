package com.lorrelix.baselibrary;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A grid that can lay its columns out right to left whatever the view's layout direction.
 */
public class RtlGridLayoutManager extends GridLayoutManager {

    private boolean rtl;

    public RtlGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setRtl(boolean rtl) {
        this.rtl = rtl;
        requestLayout();
    }

    @Override
    protected boolean isLayoutRTL() {
        return rtl || super.isLayoutRTL();
    }
}
