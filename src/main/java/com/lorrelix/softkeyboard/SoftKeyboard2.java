package com.lorrelix.softkeyboard;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lorrelix.keyboard.config.KeyboardConfig;

/** The current keyboard of the input method: a LatinKeyboard whose delete and enter keys can take skin icons. */
public class SoftKeyboard2 extends LatinKeyboard {

    public SoftKeyboard2(Context context, KeyboardConfig config) {
        super(context, config);
    }

    public void setDeleteIcon(Drawable icon) {
        Key key = findKey(KEYCODE_DELETE);
        if (key != null) {
            key.icon = icon;
        }
    }

    public void setEnterIcon(Drawable icon) {
        Key key = getActionKey();
        if (key != null) {
            key.icon = icon;
        }
    }

}
