package com.lorrelix.keyboard.config;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/** The extra row above the keys (the number row), on or off. */
public class ExtraRowConfig {
    public static final ExtraRowConfig instance = new ExtraRowConfig();

    public boolean isShown() {
        return PrefsUtils.getBoolean("IS_NUMBER_ROW", false);
    }
}
