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
}
