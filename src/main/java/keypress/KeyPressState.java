package keypress;

/** Whether a key is held down right now. */
public class KeyPressState {
    private static volatile boolean pressing;

    public static void setPressing(boolean value) {
        pressing = value;
    }
}
