package com.lorrelix.ime.enfr;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/** Whether the second language keyboard is French instead of English. */
public class EnFrManager {
    private static final String KEY_FRENCH = "IS_FRENCH_ENABLED";
    private static final EnFrManager INSTANCE = new EnFrManager();

    public static EnFrManager getInstance() {
        return INSTANCE;
    }

    public boolean isFrenchEnabled() {
        return PrefsUtils.getBoolean(KEY_FRENCH, false);
    }

    public void setFrench(boolean french) {
        PrefsUtils.putBoolean(KEY_FRENCH, french);
    }
}
