package com.lorrelix.baselibrary;

import android.inputmethodservice.InputMethodService;
import android.view.inputmethod.InputConnection;

/**
 * The input method service at the root of the keyboard's service chain: the edits every keyboard
 * makes on the field it is typing into, through the current InputConnection.
 */
public class SoftKeyboardContext extends InputMethodService {

    /** Commits text at the cursor of the field, if there is one. */
    public void commitText(CharSequence text, int newCursorPosition) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.commitText(text, newCursorPosition);
        }
    }

    /** Deletes before characters before the cursor (the selection, if any) and after characters after it. */
    public void deleteSurrounding(int before, int after) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        CharSequence selected = ic.getSelectedText(0);
        if (selected != null && selected.length() > 0) {
            ic.commitText("", 1);
        } else {
            ic.deleteSurroundingText(before, after);
        }
    }
}
