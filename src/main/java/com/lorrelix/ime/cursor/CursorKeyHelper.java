package com.lorrelix.ime.cursor;

import android.view.KeyEvent;

import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.softkeyboard.SoftKeyboard2;

/**
 * Cursor keys of a keyboard layout (codes -21 left, -22 right, -19 up, -20 down, the DPAD key
 * codes negated) repeat while held, like the delete key.
 */
public class CursorKeyHelper {
    public static void attach(SoftKeyboard2 keyboard) {
        for (KeyboardProvider.Key key : keyboard.getKeys()) {
            int code = key.codes.length > 0 ? -key.codes[0] : 0;
            if (code == KeyEvent.KEYCODE_DPAD_LEFT || code == KeyEvent.KEYCODE_DPAD_RIGHT
                    || code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN) {
                key.repeatable = true;
            }
        }
    }
}
