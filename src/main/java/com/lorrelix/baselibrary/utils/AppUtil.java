package com.lorrelix.baselibrary.utils;

import android.content.Context;
import android.text.TextUtils;

/**
 * Facts about the installed app.
 */
public class AppUtil {

    /** The channel the app came through: the store that installed it, or "direct". */
    public static String getChannel(Context context) {
        String installer = null;
        try {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        } catch (IllegalArgumentException ignored) {
        }
        return TextUtils.isEmpty(installer) ? "direct" : installer;
    }

    /** The app's package, version name and code, and channel, for reports. */
    public static String getAppInfo(Context context) {
        String version = "";
        try {
            android.content.pm.PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName + "(" + info.versionCode + ")";
        } catch (android.content.pm.PackageManager.NameNotFoundException ignored) {
        }
        return context.getPackageName() + "/" + version + "/" + getChannel(context);
    }
}
