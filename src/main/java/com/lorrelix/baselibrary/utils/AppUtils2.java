package com.lorrelix.baselibrary.utils;

import com.lorrelix.baseapp.AppConfig;

/** What this install offers. */
public class AppUtils2 {
    /** Translation is offered unless the install runs restricted. */
    public static boolean isTranslateSupported() {
        return !AppConfig.getInstance().isRestricted();
    }

    /** A restricted install counts as a region where the region-bound extras (En/Fr layouts) stay off. */
    public static boolean isExcludedRegion() {
        return AppConfig.getInstance().isRestricted();
    }
}
