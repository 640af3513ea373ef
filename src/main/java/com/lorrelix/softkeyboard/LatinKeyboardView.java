package com.lorrelix.softkeyboard;

import android.content.Context;
import android.util.AttributeSet;

import com.lorrelix.keyboard.KeyboardView;

/** The input view's keyboard: a KeyboardView whose keys are laid out again when keys are shown or hidden. */
public class LatinKeyboardView extends KeyboardView {

    public LatinKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refreshKeys() {
        reloadKeys();
    }
}
