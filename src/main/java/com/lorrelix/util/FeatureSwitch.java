package com.lorrelix.util;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/** Whether selecting text offers candidates for it (on unless switched off). */
public class FeatureSwitch {
    public static final FeatureSwitch INSTANCE = new FeatureSwitch();

    public boolean isEnabled() {
        return PrefsUtils.getBoolean("FEATURE_SELECTION_CANDIDATE", true);
    }
}
