package com.lorrelix.keyboard.config;

import android.view.View;

/**
 * The side and bottom padding of the docked keyboard (its margins from the resize popup), and the
 * panel above the keys that follows them.
 */
public class KeyboardSizeConfig {
    public static final KeyboardSizeConfig INSTANCE = new KeyboardSizeConfig();
    private View attached;

    public int getPaddingLeft() {
        return KeyboardConfig2.INSTANCE.getLeftPadding();
    }

    public int getPaddingRight() {
        return KeyboardConfig2.INSTANCE.getRightPadding();
    }

    public int getPaddingBottom() {
        return KeyboardConfig2.INSTANCE.getBottomPadding();
    }

    /** The view gets the keyboard's side padding now and on each refresh. */
    public void attach(View view) {
        attached = view;
        refresh();
    }

    public void refresh() {
        if (attached != null) {
            attached.setPadding(getPaddingLeft(), attached.getPaddingTop(), getPaddingRight(), attached.getPaddingBottom());
        }
    }
}
