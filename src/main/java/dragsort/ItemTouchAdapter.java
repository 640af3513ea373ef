package dragsort;

/** An adapter whose items can be dragged into another order. */
public interface ItemTouchAdapter {
    void onItemSelected(int position);

    /** Moves an item; false when that move is not allowed. */
    boolean onItemMove(int fromPosition, int toPosition);
}
