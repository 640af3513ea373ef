/*
 * Keeps the keyboard's key with code 10 and relabels it from the editor's IME options, clearing
 * its icon so the text label shows.
 */
package com.lorrelix.softkeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.view.inputmethod.EditorInfo;

import com.lorrelix.keyboard.Keyboard;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.softkeyboard.sa.R;

/** A typing keyboard whose enter key names the field's IME action. */
public class LatinKeyboard extends Keyboard {
    private final Key enterKey;

    public LatinKeyboard(Context context, KeyboardConfig config) {
        super(context, config);
        // Null when the layout has no key with code 10; setImeOptions then does nothing.
        enterKey = findKey(10);
    }

    /** Labels the enter key after the editor's action: go, next, search, send, done or a plain return. */
    public void setImeOptions(Context context, int options) {
        setImeOptions(context.getResources(), options);
    }

    void setImeOptions(Resources res, int options) {
        // Layouts without that key keep working; nothing is relabelled.
        if (enterKey == null) {
            return;
        }
        int label;
        // Masking keeps only the action bits and the no-enter-action flag, so other flags do not
        // matter, while a set no-enter-action flag never equals an action: IME_ACTION_SEARCH with
        // that flag falls to default and gets the plain enter label.
        switch (options & (EditorInfo.IME_MASK_ACTION | EditorInfo.IME_FLAG_NO_ENTER_ACTION)) {
            case EditorInfo.IME_ACTION_GO:
                label = R.string.label_go_key;
                break;
            case EditorInfo.IME_ACTION_NEXT:
                label = R.string.label_next_key;
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                label = R.string.label_search_key;
                break;
            case EditorInfo.IME_ACTION_SEND:
                label = R.string.label_send_key;
                break;
            case EditorInfo.IME_ACTION_DONE:
                label = R.string.label_done_key;
                break;
            default:
                label = R.string.label_enter_key;
        }
        enterKey.label = res.getString(label);
        // The icon is cleared every time, so an icon set by SoftKeyboard2.setEnterIcon must be set
        // again after each call here.
        enterKey.icon = null;
    }

    public Key getActionKey() {
        return enterKey;
    }
}
