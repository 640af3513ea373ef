/*
 * Reads an int from PrefsUtils' preferences file, with the given default.
 */
package com.lorrelix.baselibrary.utils;

import android.content.Context;

/** Reads an int preference. */
public class PreferenceHelper {
    public static int getInt(Context context, String key, int def) {
        return PrefsUtils.getInt(context, key, def);
    }
}
