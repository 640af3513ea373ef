package event;

/** A setting screen picked another ime type (keyboard style). */
public class SettingsEvent {
    public final int imeType;

    public SettingsEvent(int imeType) {
        this.imeType = imeType;
    }
}
