package com.lorrelix.ime.t9;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/** T9 (phone-pad) typing: switched on in the settings, active while a T9 word is composed. */
public class T9Manager {
    private static final T9Manager INSTANCE = new T9Manager();
    private boolean active;

    public static T9Manager getInstance() {
        return INSTANCE;
    }

    public boolean isT9Enabled() {
        return PrefsUtils.getBoolean("IS_T9_OPEN", false);
    }

    public void setActive(boolean value) {
        active = value;
    }
}
