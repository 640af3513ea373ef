package com.lorrelix.baselibrary.utils;

import android.content.Context;

/** Counters kept in the preferences (how often something happened). */
public class CounterUtils {
    public static int getInt(Context context, String key, int def) {
        return PrefsUtils.getInt(context, key, def);
    }

    public static void increment(String key) {
        PrefsUtils.putInt(key, PrefsUtils.getInt(key, 0) + 1);
    }
}
