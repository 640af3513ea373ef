package events;

/** The keyboard window was hidden. */
public class KeyboardHiddenEvent {
}
