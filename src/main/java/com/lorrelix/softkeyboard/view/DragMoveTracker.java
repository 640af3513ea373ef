/*
 * Base drag listener that records whether any drag step moved an item to a different position. The
 * flag is never cleared here, so once it is true it stays true for the instance. The hook methods
 * are empty for subclasses to override.
 */
package com.lorrelix.softkeyboard.view;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;

public abstract class DragMoveTracker implements OnItemDragListener {

    private boolean moved;

    public boolean isMoved() {
        return moved;
    }

    public void onRecyclerBound(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder vh) {

    }

    public void onTouchIntercept(MotionEvent e) {

    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
    }

    @Override
    public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
        // Hovering over the item's own position does not count as a move.
        if (from == to) {
            return;
        }
        moved = true;
    }

    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
    }
}
