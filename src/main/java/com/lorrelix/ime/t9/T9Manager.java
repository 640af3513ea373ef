package com.lorrelix.ime.t9;

import com.lorrelix.ime.enfr.EnFrLayoutConfig;

/**
 * T9 typing: on while the Arabic keyboard uses its ten-key layout, where one key stands for
 * several letters; active while a T9 word is composed.
 */
public class T9Manager {
    private static final T9Manager INSTANCE = new T9Manager();
    private boolean active;

    public static T9Manager getInstance() {
        return INSTANCE;
    }

    public boolean isT9Enabled() {
        return EnFrLayoutConfig.getInstance().getLayoutType() == EnFrLayoutConfig.LAYOUT_TEN_KEY;
    }

    /** A T9 word is being composed (false once text is committed). */
    public void setActive(boolean value) {
        active = value;
    }
}
