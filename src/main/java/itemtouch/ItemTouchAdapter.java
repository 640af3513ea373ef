package itemtouch;

/** An adapter whose rows can be dragged into another order or swiped away. */
public interface ItemTouchAdapter {
    /** Moves a row; false when that move is not allowed. */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
