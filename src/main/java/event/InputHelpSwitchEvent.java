package event;

/** One input-helper switch was turned off; carries its preference key. */
public class InputHelpSwitchEvent {
    public final String key;

    public InputHelpSwitchEvent(String key) {
        this.key = key;
    }
}
