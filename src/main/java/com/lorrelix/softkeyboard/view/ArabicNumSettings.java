/*
 * Keeps one app-wide flag, read from preferences under IS_ARABIC_NUM (default false) when the
 * lazily created singleton is first used. Each change updates both the field and preferences.
 */
package com.lorrelix.softkeyboard.view;

import com.lorrelix.baselibrary.utils.PrefsUtils;

public class ArabicNumSettings {

    private static final String ARABIC_NUM_KEY = "IS_ARABIC_NUM";

    private boolean arabicNum;

    public static ArabicNumSettings getInstance() {
        return Holder.getInstance();
    }

    /**
     * Reads only the in-memory field; preferences are read once, in the constructor.
     */
    public boolean isArabicNum() {
        return arabicNum;
    }

    public void setArabicNum(boolean arabicNum) {
        this.arabicNum = arabicNum;
        PrefsUtils.putBoolean(ARABIC_NUM_KEY, arabicNum);
    }

    private ArabicNumSettings() {
        arabicNum = PrefsUtils.getBoolean(ARABIC_NUM_KEY, false);
    }

    private static final class Holder {
        private static final ArabicNumSettings INSTANCE = new ArabicNumSettings();

        static ArabicNumSettings getInstance() {
            return INSTANCE;
        }
    }
}
