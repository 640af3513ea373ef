package com.lorrelix.baselibrary;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps in a grid: each cell keeps half the horizontal and half the vertical space on every
 * side, so neighbours sit a whole space apart. Given the list, it pads the list by the other half,
 * so the outer gaps match the inner ones. Cells that span the whole row (headers) get none.
 */
public class GridSpaceDecoration extends RecyclerView.ItemDecoration {

    private final int horizontal;
    private final int vertical;

    public GridSpaceDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    public GridSpaceDecoration(int horizontal, int vertical, RecyclerView recyclerView) {
        this(horizontal, vertical);
        recyclerView.setPadding(horizontal / 2, vertical / 2, horizontal / 2, vertical / 2);
        recyclerView.setClipToPadding(false);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            if (params.getSpanSize() == ((GridLayoutManager) manager).getSpanCount()) {
                outRect.set(0, 0, 0, 0);
                return;
            }
        }
        outRect.set(horizontal / 2, vertical / 2, horizontal / 2, vertical / 2);
    }
}
