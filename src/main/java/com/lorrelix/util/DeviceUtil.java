/*
 * Reports whether the device maker is Xiaomi and, only on such a device, whether the global
 * setting force_fsg_nav_bar is set to a nonzero value.
 */
package com.lorrelix.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtil {

    public static boolean isXiaomi() {
        try {
            return "Xiaomi".equals(Build.MANUFACTURER);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasFsgNavBar(Context context) {
        // The && short-circuit means the settings lookup runs only on Xiaomi devices, and a
        // missing setting defaults to 0, which gives false.
        return DeviceUtil.isXiaomi() && Settings.Global.getInt(context.getContentResolver(),
                "force_fsg_nav_bar", 0) != 0;
    }
}
