package com.lorrelix.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * An edit box inside the keyboard (translate text). While it has the focus, the keyboard types
 * into it through getBaseInputConnection() instead of into the app's editor; the focus is kept
 * in one flag since the window of the keyboard never takes real input focus.
 */
public class KeyboardEditText extends EditText {
    private static boolean isFocus;
    private static KeyboardEditText focused;
    private FocusChangeListener focusChangeListener;
    private InputConnection connection;

    public KeyboardEditText(Context context) {
        super(context);
    }

    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static boolean getIsFocus() {
        return isFocus;
    }

    /** Gives the focus to the last bound box (true) or back to the app's editor. */
    public static void setFocus(boolean focus) {
        if (isFocus == focus) {
            return;
        }
        isFocus = focus;
        KeyboardEditText box = focused;
        if (box != null) {
            box.setCursorVisible(focus);
            if (box.focusChangeListener != null) {
                box.focusChangeListener.onFocusChanged(focus);
            }
        }
    }

    public boolean hasText() {
        return length() > 0;
    }

    public void setFocusChangeListener(FocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public void bindKeyboard(Context keyboard) {
        focused = this;
        setOnTouchListener((v, event) -> {
            setFocus(true);
            return false;
        });
    }

    /** Takes the keyboard's focus flag for this box (the keyboard's window takes no real focus). */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        focused = this;
        setFocus(true);
        return true;
    }

    /** The connection the keyboard types into while this box has the focus, else null. */
    public InputConnection getBaseInputConnection() {
        if (!isFocus || focused != this) {
            return null;
        }
        if (connection == null) {
            connection = onCreateInputConnection(new EditorInfo());
        }
        return connection;
    }
}
