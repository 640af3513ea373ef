/*
 * Reads and writes one stored integer, AR_LAYOUT_TYPE, which is 0 when unset; both getters and
 * both setters act on that same value.
 */
package com.lorrelix.ime.enfr;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/**
 * The Arabic keyboard's layout choice: 0 normal, 1 ten-key, 2 multiple key, 3 iOS style, 4 no dots.
 */
public class EnFrLayoutConfig {
    public static final int LAYOUT_TEN_KEY = 1;
    public static final int LAYOUT_NO_DOT = 4;
    private static final String LAYOUT_KEY = "AR_LAYOUT_TYPE";
    private static final EnFrLayoutConfig INSTANCE = new EnFrLayoutConfig();

    public static EnFrLayoutConfig getInstance() {
        return INSTANCE;
    }

    public int getLayoutType() {
        return PrefsUtils.getInt(LAYOUT_KEY, 0);
    }

    public boolean isNoDotEnabled() {
        // Only the value 4 turns on no-dots; every other stored value, including any outside 0..4,
        // gives false.
        return getLayoutType() == LAYOUT_NO_DOT;
    }

    public int getLayout() {
        return getLayoutType();
    }

    public void setLayout(int layout) {
        PrefsUtils.putInt(LAYOUT_KEY, layout);
    }

    public void setLayoutType(int type) {
        PrefsUtils.putInt(LAYOUT_KEY, type);
    }
}
