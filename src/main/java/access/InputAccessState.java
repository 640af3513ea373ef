package access;

/** Whether key input is blocked for the moment ; nothing in this version blocks it. */
public class InputAccessState {
    public static boolean isBlocked() {
        return false;
    }
}
