package com.lorrelix.hand;

import android.content.Context;
import android.view.View;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.softkeyboard.SoftKeyboard2;

import java.util.ArrayList;
import java.util.List;

import app.keyboard.language.ArabicKeyboardHelper;

/**
 * Handwriting input: the keyboards it may write into, as the keyboard list was last built, and
 * the state of the handwriting layout (shown or not, its padding). Recognition needs ML Kit's
 * digital ink, which this build does not have, so the layout only shows its keys.
 */
public class HandWriteConfig {
    public static final HandWriteConfig INSTANCE = new HandWriteConfig();
    /** The keyboard rows changed: the handwriting layout is laid out again when next shown. */
    public static final int STATE_ROWS_CHANGED = 20;

    private final List<KeyboardConfig> keyboards = new ArrayList<>();
    private int state;
    private boolean shown;
    private final int[] padding = new int[3];

    public void attachKeyboards(List<KeyboardConfig> list) {
        keyboards.clear();
        keyboards.addAll(list);
    }

    /** The keyboard settings changed: the list is built again. */
    public static void reload() {
        ArabicKeyboardHelper.buildKeyboardConfigs(BaseApp.context);
        INSTANCE.setState(STATE_ROWS_CHANGED);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void onKeyboardRowChanged(int state) {
        setState(state);
    }

    /** The handwriting layout keeps the keyboard's left, right and bottom padding. */
    public void applyPadding(View container, int left, int right, int bottom) {
        padding[0] = left;
        padding[1] = right;
        padding[2] = bottom;
    }

    /** Notes whether the keyboard now shown is the handwriting layout. */
    public void updateKeyboard(KeyboardView view, SoftKeyboard2 keyboard, Context context) {
        shown = keyboard != null && keyboard.getConfig().isHandwriteLayout();
        if (shown && state == STATE_ROWS_CHANGED) {
            view.refreshKeyboard();
            state = 0;
        }
    }

    public void onWindowHidden(Context context) {
        release(context);
    }

    public void release(Context context) {
        shown = false;
    }
}
