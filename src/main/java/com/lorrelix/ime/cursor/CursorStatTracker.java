package com.lorrelix.ime.cursor;

/**
 * Names the cursor action of this input session for the statistic sent when the window hides.
 * No cursor action records a name in this version, so there is none to send.
 */
public class CursorStatTracker {
    private static final CursorStatTracker INSTANCE = new CursorStatTracker();

    public static CursorStatTracker getInstance() {
        return INSTANCE;
    }

    /** The recorded name, or null. */
    public String getStatKey() {
        return null;
    }
}
