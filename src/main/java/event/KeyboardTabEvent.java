package event;

/** Asks the keyboard's expression board to show a tab (2: the sticker albums) at the named album. */
public class KeyboardTabEvent {
    public final int tab;
    public final String album;

    public KeyboardTabEvent(int tab, String album) {
        this.tab = tab;
        this.album = album;
    }
}
