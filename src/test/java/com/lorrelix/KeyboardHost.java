package com.lorrelix;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorrelix.ime.SoftKeyboard;

/**
 * Opens the keyboard on a focused text field of the host as the system does: the field's
 * connection goes to startInput, the service takes its input view (shown under the field), and
 * showWindow shows it, so the service is left as the system leaves it (isInputViewShown()).
 */
public final class KeyboardHost {
    private KeyboardHost() {
    }

    public static EditText open(SoftKeyboard ime, Activity host, EditorInfo info) {
        EditText field = new EditText(host);
        if (info.inputType != InputType.TYPE_NULL) {
            field.setInputType(info.inputType);
        }
        LinearLayout root = new LinearLayout(host);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(field, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        host.setContentView(root);
        return open(ime, field, root, info);
    }

    /** Opens the keyboard on a field of a screen's own layout, its input view added to root. */
    public static EditText open(SoftKeyboard ime, EditText field, ViewGroup root, EditorInfo info) {
        field.requestFocus();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        // The service takes its input view as from the system; the view is shown here, under the
        // field, and the system's showWindow starts it (onStartInputView, onWindowShown).
        View input = ime.onCreateInputView();
        ime.setInputView(input);
        ((ViewGroup) input.getParent()).removeView(input);
        root.addView(input);
        try {
            ime.showWindow(true);
        } catch (IllegalStateException noWindowToken) {
            // The service's own window would show last; it has no token here (Robolectric's window
            // manager gives none), and by then showWindow has set the service as shown.
        }
        return field;
    }
}
