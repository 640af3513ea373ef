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

    public boolean isFrench() {
        return isFrenchEnabled();
    }

    public boolean isEnabled() {
        return isFrenchEnabled();
    }

    public boolean isFrenchLayout() {
        return isFrenchEnabled();
    }

    public void saveFrench(boolean french) {
        setFrench(french);
    }

    /** 1 French, 0 English. */
    public int getCurrentMode() {
        return isFrenchEnabled() ? 1 : 0;
    }

    /** The mode put aside while the translate panel switches the keyboard, put back when it closes. */
    public int getSavedMode() {
        return PrefsUtils.getInt("EN_FR_SAVED_MODE", 0);
    }

    public void setSavedMode(int mode) {
        PrefsUtils.putInt("EN_FR_SAVED_MODE", mode);
    }
}
