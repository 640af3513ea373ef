package com.lorrelix.baselibrary.utils;

import android.content.Context;

/** Reads a counter kept in the preferences. */
public class PrefsCounter {
    public static int getInt(Context context, String key, int def) {
        return PrefsUtils.getInt(context, key, def);
    }
}
