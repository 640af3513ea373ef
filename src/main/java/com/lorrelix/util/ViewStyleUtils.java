package com.lorrelix.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Solid rounded backgrounds for views, radii in dp.
 */
public class ViewStyleUtils {

    public static final int CORNER_TOP_LEFT = 1, CORNER_TOP_RIGHT = 2, CORNER_BOTTOM_RIGHT = 4, CORNER_BOTTOM_LEFT = 8;

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    /** All four corners rounded by radiusDp. */
    public static void setRoundBackground(View view, int radiusDp, int color) {
        setCornerBackground(view, radiusDp, color,
                CORNER_TOP_LEFT | CORNER_TOP_RIGHT | CORNER_BOTTOM_RIGHT | CORNER_BOTTOM_LEFT);
    }

    /** Only the corners named in the mask (CORNER_* bits) rounded by radiusDp. */
    public static void setCornerBackground(View view, int radiusDp, int color, int corners) {
        float r = radiusDp * view.getResources().getDisplayMetrics().density;
        float tl = (corners & CORNER_TOP_LEFT) != 0 ? r : 0;
        float tr = (corners & CORNER_TOP_RIGHT) != 0 ? r : 0;
        float br = (corners & CORNER_BOTTOM_RIGHT) != 0 ? r : 0;
        float bl = (corners & CORNER_BOTTOM_LEFT) != 0 ? r : 0;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        view.setBackground(drawable);
    }

    /** A tap (down, then up) at x, y of the view, as a finger would give it. */
    public static void performTouch(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }
}
