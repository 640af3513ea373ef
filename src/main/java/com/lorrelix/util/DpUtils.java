package com.lorrelix.util;

import android.content.Context;
import android.util.TypedValue;

/** Sizes in pixels. */
public class DpUtils {
    public static float dp2px(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The share of the screen height the keyboard's keys take by default in portrait. */
    public static float getKeyboardHeightRatio(Context context) {
        return 0.28f;
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The share of the display height the keyboard takes by default. */
    public static float getRatio(Context context) {
        return getKeyboardHeightRatio(context);
    }
}
