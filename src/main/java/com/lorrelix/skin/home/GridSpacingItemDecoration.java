/*
 * Computes per-item offsets for a two-column grid RecyclerView. It chooses them by the adapter's
 * view type and by the item's span size and span index. Full-width items get equal side margins
 * and a top gap that depends on their type. Single-column items get uneven side gaps plus fixed
 * top and bottom gaps. All sizes are resolved once, when the decoration is constructed.
 */
package com.lorrelix.skin.home;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.softkeyboard.sa.R;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Must match the GridLayoutManager's span count, since both the full-width check and the
     * right-edge check compare against it.
     */
    private int spanCount = 2;
    private int ignoredPosition = -1;
    /**
     * Pixel sizes are read from dimension resources at construction, so these values do not follow
     * later resource changes unless the decoration is recreated.
     */
    private int edgeSpacing = (int) DimenUtils.getDimension(R.dimen.d_6);
    private int horizontalSpacing = (int) DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_8);
    private int verticalSpacing = (int) DimenUtils.getDimension(R.dimen.d_12);
    private int smallSpacing = (int) DimenUtils.getDimension(R.dimen.d_4);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        GridLayoutManager.LayoutParams layoutParams = ((GridLayoutManager.LayoutParams)
                view.getLayoutParams());

        final int childPosition = parent.getChildAdapterPosition(view);

        int spanSize = layoutParams.getSpanSize();
        int spanIndex = layoutParams.getSpanIndex();
        // RecyclerView hands in a zeroed outRect, so returning early, as for view type 4, leaves
        // the item with no offsets at all.
        int itemType = parent.getAdapter().getItemViewType(childPosition);
        if (itemType == 4) {
            return;
        }
        if (itemType == 5) {
            outRect.top = edgeSpacing;
            return;
        }
        if (spanSize == spanCount) {
            // item 占满整行
            outRect.right = outRect.left = horizontalSpacing;
            // Only types 3 and 2 add a top gap; any other full-width type keeps just the side
            // margins.
            if (itemType == 3) {
                outRect.top = edgeSpacing;
                return;
            }
            if (itemType == 2) {
                outRect.top = smallSpacing;
                return;
            }
        } else {
            // 非头部,已经去除头部占满整行的情况
            if (spanIndex == 0) {
                //左边缘
                outRect.left = horizontalSpacing;
            }
            if (spanIndex == spanCount - 1) {
                //右边缘
                outRect.right = horizontalSpacing;
            }

            // 交换左右间距
            if ((outRect.left ^ outRect.right) != 0) {
                // XOR swap of left and right, entered only when they differ, which moves the full
                // horizontalSpacing from the outer edge to the inner side. With spacing 8, column
                // 0 goes from left 8, right 0 to left 0, right 8.
                outRect.left = (outRect.left ^ outRect.right);
                outRect.right = (outRect.left ^ outRect.right);
                outRect.left = (outRect.left ^ outRect.right);
            }

            // Whichever side is still zero gets half spacing. With 8, each column ends with 4 on
            // its outer edge and 8 toward the middle, leaving a 16 gap between columns.
            if (outRect.left == 0) {
                outRect.left = (horizontalSpacing / 2);
            }
            if (outRect.right == 0) {
                outRect.right = (horizontalSpacing / 2);
            }
            outRect.top = verticalSpacing;
            outRect.bottom = edgeSpacing;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }
}
