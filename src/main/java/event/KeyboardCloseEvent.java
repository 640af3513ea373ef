package event;

/** The keyboard window was hidden (closed) or shown again. */
public class KeyboardCloseEvent {
    public final boolean closed;

    /** The window was hidden. */
    public KeyboardCloseEvent() {
        this(false);
    }

    /** @param shown true when the window was shown */
    public KeyboardCloseEvent(boolean shown) {
        this.closed = !shown;
    }
}
