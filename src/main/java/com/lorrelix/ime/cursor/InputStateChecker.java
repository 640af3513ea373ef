package com.lorrelix.ime.cursor;

import android.os.Looper;
import android.view.inputmethod.InputConnection;

/**
 * Whether the editor's text may be read without a time limit: off the main thread a slow editor
 * holds up no one, and with no connection there is nothing to wait for.
 */
public class InputStateChecker {
    private static final InputStateChecker INSTANCE = new InputStateChecker();

    public static InputStateChecker getInstance() {
        return INSTANCE;
    }

    public boolean canReadDirectly(InputConnection connection) {
        return connection == null || Looper.myLooper() != Looper.getMainLooper();
    }
}
