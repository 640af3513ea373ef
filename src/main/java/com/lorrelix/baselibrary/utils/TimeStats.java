package com.lorrelix.baselibrary.utils;

import android.content.Context;

/** Times the keyboard adds up in the preferences (open time of a panel, window shown time). */
public class TimeStats {

    public static int getTime(Context context, String key, int def) {
        return PrefsUtils.getInt(context, key, def);
    }

    /** Starts the count over from value. */
    public static void resetTime(Context context, String key, int value) {
        PrefsUtils.putInt(context, key, value);
    }
}
