package events;

/** A made expression to paste into the editor at the next input start. */
public class ExpressMkrEvent {
    public final String text;
    public final int index;

    public ExpressMkrEvent(String text, int index) {
        this.text = text;
        this.index = index;
    }
}
