package com.lorrelix;

import android.app.Activity;
import android.text.InputType;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lorrelix.ime.SoftKeyboard;

/**
 * Opens the keyboard on a focused text field of the host as the system does: the field's
 * connection goes to startInput, the input view is shown under the field, then onStartInputView
 * and onWindowShown.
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
        field.requestFocus();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        root.addView(ime.onCreateInputView());
        ime.onStartInputView(info, false);
        ime.onWindowShown();
        return field;
    }
}
