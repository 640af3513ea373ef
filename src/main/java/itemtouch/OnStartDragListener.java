package itemtouch;

import androidx.recyclerview.widget.RecyclerView;

/** Starts a drag from a row's handle. */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
