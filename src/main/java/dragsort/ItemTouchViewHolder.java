package dragsort;

/** A view holder told when its item is picked up and dropped. */
public interface ItemTouchViewHolder {
    void onDragStarted();

    void onDragFinished();
}
