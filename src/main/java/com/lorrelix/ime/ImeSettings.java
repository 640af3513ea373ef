package com.lorrelix.ime;

import com.lorrelix.ime.setting.InputHelpSettings;

/** The input method's settings as the typing path reads them. */
public class ImeSettings {
    private static final ImeSettings INSTANCE = new ImeSettings();

    public static ImeSettings getInstance() {
        return INSTANCE;
    }

    /** Whether the input helper for a field type (password, email, url, emoji...) is switched on. */
    public boolean isInputHelperEnabled(int type) {
        return InputHelpSettings.getInstance().isSwitchOn(type);
    }
}
