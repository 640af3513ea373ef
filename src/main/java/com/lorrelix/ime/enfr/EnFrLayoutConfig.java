package com.lorrelix.ime.enfr;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/**
 * The Arabic layout chosen in the keyboard settings: 0 normal, 1 ten keys, 2 dual, 3 eleven keys,
 * 4 without dots.
 */
public class EnFrLayoutConfig {
    private static final String KEY_LAYOUT = "ARABIC_LAYOUT_TYPE";
    private static final EnFrLayoutConfig INSTANCE = new EnFrLayoutConfig();

    public static EnFrLayoutConfig getInstance() {
        return INSTANCE;
    }

    public int getLayoutType() {
        return PrefsUtils.getInt(KEY_LAYOUT, 0);
    }

    public boolean isNoDot() {
        return getLayoutType() == 4;
    }
}
