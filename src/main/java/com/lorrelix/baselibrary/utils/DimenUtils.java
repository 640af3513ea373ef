package com.lorrelix.baselibrary.utils;

import com.lorrelix.baseapp.BaseApp;

/**
 * Resource values read through the application context.
 */
public class DimenUtils {

    public static String getString(int resId) {
        return BaseApp.appContext.getString(resId);
    }

    public static float getDimension(int resId) {
        return BaseApp.appContext.getResources().getDimension(resId);
    }
}
