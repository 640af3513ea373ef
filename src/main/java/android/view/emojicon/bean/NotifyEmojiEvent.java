package android.view.emojicon.bean;

/** The emojis changed: the recents only, or all pages. */
public class NotifyEmojiEvent {
    private final boolean recent;

    public NotifyEmojiEvent(boolean recent) {
        this.recent = recent;
    }

    public boolean isRecent() {
        return recent;
    }
}
