package com.lorrelix.util;

import android.app.Application;

import com.lorrelix.baselibrary.utils.DimenUtils;

/** The app-wide setup a screen opened from the keyboard needs, done once. */
public class AppInitializer {
    private static boolean initialized;

    public static void init(Application app) {
        if (initialized) return;
        initialized = true;
        DimenUtils.init(app);
    }
}
