package events;

/** The board's page and album (text) to show when the keyboard's board next opens; a paste check runs at the next input start. */
public class ExpressMkrEvent {
    public final String text;
    public final int index;

    public ExpressMkrEvent(String text, int index) {
        this.text = text;
        this.index = index;
    }
}
