package event;

/** Posted when the primary clip changes; carries the copied text for tap translate. */
public class ClipChangeEvent extends TranslateEvent {
    public ClipChangeEvent(String text) {
        super(text);
    }
}
