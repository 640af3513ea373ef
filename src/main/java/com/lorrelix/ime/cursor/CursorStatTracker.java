package com.lorrelix.ime.cursor;

/**
 * Names the cursor action of this input session for the statistic sent when the window hides;
 * the name is taken once.
 */
public class CursorStatTracker {
    private static final CursorStatTracker INSTANCE = new CursorStatTracker();
    private String statKey;

    public static CursorStatTracker getInstance() {
        return INSTANCE;
    }

    public void record(String key) {
        statKey = key;
    }

    /** The recorded name, or null; it is cleared once read. */
    public String getStatKey() {
        String key = statKey;
        statKey = null;
        return key;
    }
}
