/*
 * Resource lookups through a static Context. init stores the application context of the Context it
 * is given, and while no context is stored each getter falls back to BaseApp.appContext.
 */
package com.lorrelix.baselibrary.utils;

import android.content.Context;

import com.lorrelix.baseapp.BaseApp;

/** Reads dimensions and strings of the app's resources without a Context at the call site. */
public class DimenUtils {
    /**
     * Starts as BaseApp.context at class load; init replaces it.
     */
    private static Context context = com.lorrelix.baseapp.BaseApp.context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    private static Context context() {
        return context != null ? context : BaseApp.appContext;
    }

    public static float getDimension(int id) {
        return context().getResources().getDimension(id);
    }

    public static float getDimen(int id) {
        // Same value as getDimension: pixels, as a float.
        return getDimension(id);
    }

    public static int getDimenPixels(int id) {
        return context().getResources().getDimensionPixelSize(id);
    }

    public static String getString(int id) {
        return context().getString(id);
    }

    public static int getColor(int id) {
        return context().getResources().getColor(id);
    }
}
