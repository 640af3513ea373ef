package event;

import events.ExpressMkrEvent;

/** Asks the keyboard's expression board to show a tab (2: the sticker albums) at the named album, when it next opens. */
public class KeyboardTabEvent extends ExpressMkrEvent {
    public final int tab;
    public final String album;

    public KeyboardTabEvent(int tab, String album) {
        super(album, tab);
        this.tab = tab;
        this.album = album;
    }
}
