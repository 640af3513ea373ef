package com.lorrelix.baselibrary.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lorrelix.baseapp.AppConfig;
import com.lorrelix.baseapp.BaseApp;

import java.util.Locale;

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

    /** This install was updated from an older version (installed and last updated at different times). */
    public static boolean isUpgrade() {
        try {
            PackageInfo info = BaseApp.context.getPackageManager().getPackageInfo(BaseApp.context.getPackageName(), 0);
            return info.firstInstallTime != info.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** An updated install keeps its main auto-check switch, or takes the Arabic auto-correct one. */
    public static boolean isAutoCheckMainInherited() {
        return isUpgrade();
    }

    /** On an updated install the global keyboards' auto-correct follows the English setting. */
    public static boolean isGlobalFollowEnglish() {
        return isUpgrade();
    }

    /** A new install starts with the global keyboards' auto-correct off. */
    public static boolean isGlobalCorrectDisabled() {
        return !isUpgrade();
    }

    /** The device is set to a country other than the home market (Saudi Arabia). */
    public static boolean isOverseas() {
        return !"SA".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /** This install never was an update of an older version. */
    public static boolean isNewUser() {
        return !isUpgrade();
    }

    /** Auto-correct starts on for new users; those who updated keep the older default (off). */
    public static boolean isCorrectDefaultOpen() {
        return isNewUser();
    }
}
