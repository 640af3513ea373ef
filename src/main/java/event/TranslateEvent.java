package event;

/** Text to translate in place (tap translate); the keyboard hands it to TranslateHelper. */
public class TranslateEvent {
    private final String text;

    public TranslateEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
