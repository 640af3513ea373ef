package android.view.emojicon.bean;

/** The emoji board's search button opened (true) or closed the emoji search. */
public class EmojiSearchEvent {
    private final boolean open;

    public EmojiSearchEvent(boolean open) {
        this.open = open;
    }

    public boolean isOpen() {
        return open;
    }
}
