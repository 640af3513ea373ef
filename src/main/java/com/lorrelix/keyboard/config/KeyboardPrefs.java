package com.lorrelix.keyboard.config;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/** Keyboard settings kept in the preferences: whether the number row setting is remembered. */
public class KeyboardPrefs {
    private static final KeyboardPrefs INSTANCE = new KeyboardPrefs();

    public static KeyboardPrefs get() {
        return INSTANCE;
    }

    public boolean isNumberRowSaved() {
        return PrefsUtils.getBoolean("IS_NUMBER_ROW_SAVED", false);
    }

    public void setNumberRowSaved(boolean saved) {
        PrefsUtils.putBoolean("IS_NUMBER_ROW_SAVED", saved);
    }
}
