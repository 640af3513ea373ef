/*
 * Reads the context's display metrics: the screen width in pixels, and dp times density, e.g. 10
 * dp at density 2.75 gives 27.5 px.
 */
package com.lorrelix.baselibrary.utils;

import android.content.Context;

/** Screen size. */
public class ScreenUtil {
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float dpToPx(Context context, int dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
