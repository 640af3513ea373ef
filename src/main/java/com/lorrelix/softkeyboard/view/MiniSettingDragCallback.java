/*
 * Adds feedback and logging to a drag tracker for a list of mini setting items. After a touch, a
 * bound item is briefly shown enlarged; the dragged item is held at 1.2 scale, and a move to a new
 * position is logged. dragStartTime is set on touch intercept and cleared when a drag starts or
 * ends. While it is nonzero, it drives the shrinking scale in onRecyclerBound.
 */
package com.lorrelix.softkeyboard.view;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.softkeyboard.model.MiniSettingItem;
import com.lorrelix.sound.SoundManager;

import java.util.List;

/**
 * 设置列表拖拽功能
 */

public class MiniSettingDragCallback extends DragMoveTracker {

    private List<MiniSettingItem> settingItems;
    private int dragFromPosition;
    /**
     * Time of the last intercepted touch, or 0 when none is pending; 0 turns off the scaling in
     * onRecyclerBound.
     */
    private long dragStartTime;
    private static final long SCALE_DURATION = 200;

    @Override
    public void onRecyclerBound(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.onRecyclerBound(recyclerView, viewHolder);
        if (dragStartTime != 0) {
            long past = System.currentTimeMillis() - dragStartTime;
            long left = SCALE_DURATION - past;
            // The extra scale falls linearly from 0.2 to 0 over SCALE_DURATION. At 50 ms after the
            // touch, left is 150 and radio is 150 * 0.2 / 200 = 0.15, giving scale 1.15. From 200
            // ms on it clamps to 0 and the scale is 1.
            float radio = left * 0.2f / SCALE_DURATION;
            if (radio < 0) {
                radio = 0;
            }
            viewHolder.itemView.setScaleX(1 + radio);
            viewHolder.itemView.setScaleY(1 + radio);
        }
    }

    @Override
    public void onTouchIntercept(MotionEvent event) {
        dragStartTime = System.currentTimeMillis();
    }

    public void setSettingItems(List<MiniSettingItem> mList) {
        this.settingItems = mList;
    }

    @Override
    public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int position) {
        dragStartTime = 0;
        dragFromPosition = position;
        SoundManager.getInstance().playLongPress(viewHolder.itemView);
        viewHolder.itemView.setScaleX(1.2f);
        viewHolder.itemView.setScaleY(1.2f);

    }


    @Override
    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int targetPosition) {
        super.onItemDragEnd(viewHolder, targetPosition);
        viewHolder.itemView.setScaleX(1f);
        viewHolder.itemView.setScaleY(1f);
        dragStartTime = 0;
        // Logs only a real move. The item is read at targetPosition from the list given to
        // setSettingItems; a missing list, an out-of-range position or a null item skips the
        // event. For position 3 the parameter ends in "_3".
        if (dragFromPosition != targetPosition) {
            // 拖动成功
            if (settingItems == null) {
                return;
            }
            if (targetPosition < 0 || targetPosition >= settingItems.size()) {
                return;
            }
            MiniSettingItem item = settingItems.get(targetPosition);
            if (item == null) {
                return;
            }
            EventTracker tracker = new EventTracker(BaseApp.instance).setEvent("MiniSettingClickEvent");
            tracker.addParam("move", item.getEventType() + "_" + targetPosition);
            tracker.send();
        }
    }
}
