package itemtouch;

/** A view holder told when its row is picked up and when it is let go. */
public interface ItemTouchViewHolder {
    void onItemSelected();

    void onItemClear();
}
