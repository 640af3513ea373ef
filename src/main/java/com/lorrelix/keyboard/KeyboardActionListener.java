package com.lorrelix.keyboard;

import com.lorrelix.softkeyboard.SoftKeyboard2;

/** What a KeyboardView reports to its input method. */
public interface KeyboardActionListener {

    /** A key went down at (x, y). */
    void onKeyPress(int primaryCode, int x, int y);

    /** A key came up. */
    void onKeyReleased(int primaryCode);

    /** A key was typed: its code (upper case for letters while shifted) and all its codes. */
    void onKeyInput(int primaryCode, KeyboardProvider.KeyboardKey key, int multiTapIndex, int[] nearByKeyCodes, boolean fromUI);

    /** A key that types a whole text was typed. */
    void onKeyText(KeyboardProvider.KeyboardKey key, CharSequence text);

    /** A key went down at (x, y) of the keyboard: the key effects and the light effect start there. */
    default void positionKeyPreview(KeyboardProvider.KeyboardKey key, int x, int y, boolean fromMiniKeyboard) {
    }

    /** A glide went over these letter keys, in order (glide typing on). */
    default void onSlide(char[] keys) {
    }

    /** The keyboard shown changed (language, number or symbol page); oldKeyboard is null at first. */
    default void onKeyboardSet(SoftKeyboard2 keyboard, SoftKeyboard2 oldKeyboard) {
    }
}
