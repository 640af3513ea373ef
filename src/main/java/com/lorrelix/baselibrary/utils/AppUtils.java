/*
 * Tells whether a package is installed by asking PackageManager for its info; not found, or any
 * runtime failure, counts as not installed.
 */
package com.lorrelix.baselibrary.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/** Facts about other apps on the device. */
public class AppUtils {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return false;
        }
    }
}
