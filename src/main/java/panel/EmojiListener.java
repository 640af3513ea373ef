package panel;

/**
 * Which upper panel (font helper, quick tool, translate, input helper, emoji combine) is open, and
 * which one was closed only for a while and is to come back (pendingTag).
 */
public class EmojiListener {
    /** Told to open a panel, and when the emoji panel closed. */
    public interface EmojiListenerCallback {
        void onPanelSelected(String name);

        void onEmojiPanelClosed();
    }

    /** The panel closed for a while, to be reopened; null when none. */
    public String pendingTag;
    private String currentTag;
    private EmojiListenerCallback callback;

    public void setCallback(EmojiListenerCallback callback) {
        this.callback = callback;
    }

    public String getCurrentTag() {
        return currentTag;
    }

    public String getCurrentPanel() {
        return currentTag;
    }

    /** A panel the keyboard has just shown. */
    public void openPanel(String name) {
        onPanelOpened(name);
    }

    public void onPanelOpened(String name) {
        currentTag = name;
        if (name.equals(pendingTag)) {
            pendingTag = null;
        }
    }

    public void onViewShown(String name) {
        currentTag = name;
    }

    /** A temporary close keeps the panel pending; a real close forgets it. */
    public void onPanelClosed(String name, boolean temporary) {
        if (name.equals(currentTag)) {
            currentTag = null;
        }
        if (temporary) {
            pendingTag = name;
        } else if (name.equals(pendingTag)) {
            pendingTag = null;
        }
    }

    public void closePanel(String name, boolean temporary) {
        onPanelClosed(name, temporary);
    }

    /** Like onPanelClosed; with notify the keyboard hears that the emoji panel closed. */
    public void onPanelHidden(String name, boolean temporary, boolean notify) {
        onPanelClosed(name, temporary);
        if (notify && callback != null) {
            callback.onEmojiPanelClosed();
        }
    }

    /** No panel is current any more; the pending one stays. */
    public void dismiss() {
        currentTag = null;
    }
}
