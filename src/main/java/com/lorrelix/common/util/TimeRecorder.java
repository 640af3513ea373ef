package com.lorrelix.common.util;

import android.content.Context;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/** Keeps the time a named moment last happened (e.g. "designSkinTime" when a skin is saved). */
public class TimeRecorder {

    public static void record(Context context, String key) {
        PrefsUtils.putLong(context, key, System.currentTimeMillis());
    }
}
