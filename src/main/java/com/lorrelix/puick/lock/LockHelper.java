package com.lorrelix.puick.lock;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/** The paste lock's four stored patterns, kept in the preferences. */
public class LockHelper {
    public static final LockHelper INSTANCE = new LockHelper();

    public String getPatternOne() { return PrefsUtils.getString("PASTE_LOCK_PATTERN_1", null); }
    public void setPatternOne(String value) { PrefsUtils.putString("PASTE_LOCK_PATTERN_1", value); }
    public String getPatternTwo() { return PrefsUtils.getString("PASTE_LOCK_PATTERN_2", null); }
    public void setPatternTwo(String value) { PrefsUtils.putString("PASTE_LOCK_PATTERN_2", value); }
    public String getPatternThree() { return PrefsUtils.getString("PASTE_LOCK_PATTERN_3", null); }
    public void setPatternThree(String value) { PrefsUtils.putString("PASTE_LOCK_PATTERN_3", value); }
    public String getPatternFour() { return PrefsUtils.getString("PASTE_LOCK_PATTERN_4", null); }
    public void setPatternFour(String value) { PrefsUtils.putString("PASTE_LOCK_PATTERN_4", value); }
}
