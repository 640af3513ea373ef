package com.lorrelix.baselibrary.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.lorrelix.baseapp.BaseApp;

import java.util.Locale;

/**
 * Night mode of the keyboard: a black overlay whose strength (0-100) the user sets, one value for
 * the light system theme (NIGHT_MODE_VALUE, default 0) and one for the dark one
 * (SYSTEM_NIGHT_MODE_VALUE, default 15). At 100 the overlay is MAX_ALPHA opaque.
 */
public class ViewHelper {
    private static final String NIGHT_MODE_VALUE = "NIGHT_MODE_VALUE";
    private static final String SYSTEM_NIGHT_MODE_VALUE = "SYSTEM_NIGHT_MODE_VALUE";
    private static final int MAX_ALPHA = 0xB4;

    /** The filter views draw through, rebuilt by refreshNightMode; null while there is no overlay. */
    private static ColorFilter colorFilter;
    private static boolean filterReady;

    /** True while the system shows its dark theme. */
    public static boolean isDarkMode() {
        int mode = BaseApp.context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** The overlay strength set for the current system theme, 0-100. */
    public static int getNightProgress() {
        return isDarkMode() ? PrefsUtils.getInt(SYSTEM_NIGHT_MODE_VALUE, 15) : PrefsUtils.getInt(NIGHT_MODE_VALUE, 0);
    }

    /** Keeps the overlay strength for the current system theme. */
    public static void saveNightProgress(Context context, int progress) {
        PrefsUtils.putInt(context, isDarkMode() ? SYSTEM_NIGHT_MODE_VALUE : NIGHT_MODE_VALUE, progress);
        refreshNightMode();
    }

    public static boolean isNightMode() {
        return getNightProgress() > 0;
    }

    /** The keyboard draws the night overlay over its skin while night mode is on. */
    public static boolean usesBackgroundSkin() {
        return isNightMode();
    }

    /** The overlay's alpha, 0-MAX_ALPHA. */
    public static int getNightAlpha() {
        return getNightProgress() * MAX_ALPHA / 100;
    }

    /** The alpha of the overlay over the composing text, the keyboard's own. */
    public static int getTextAlpha() {
        return getNightAlpha();
    }

    /** An alpha as the two hex digits of an #AARRGGBB colour, e.g. 128 gives "80". */
    public static String toHex(int alpha) {
        return String.format(Locale.US, "%02X", Math.max(0, Math.min(255, alpha)));
    }

    public static String toAlphaHex(int alpha) {
        return toHex(alpha);
    }

    /** The lightness of the keyboard at that overlay strength, in percent, as reported. */
    public static String getLightness(int progress) {
        return (100 - progress * MAX_ALPHA / 255) + "%";
    }

    /** Darkens what is drawn through it as the overlay does; null while the overlay is off. */
    public static ColorFilter getNightColorFilter() {
        if (!filterReady) {
            refreshNightMode();
        }
        return colorFilter;
    }

    public static ColorFilter getColorFilter() {
        return getNightColorFilter();
    }

    /** Rebuilds the night filter from the saved strength, after it changed. */
    public static void refreshNightMode() {
        int alpha = getNightAlpha();
        colorFilter = alpha == 0 ? null : new PorterDuffColorFilter(Color.argb(alpha, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        filterReady = true;
    }

    /** Lays the night overlay over a view of the keyboard's own (a dialog or popup). */
    public static void setupView(View view) {
        int alpha = getNightAlpha();
        if (view != null && Build.VERSION.SDK_INT >= 23) {
            view.setForeground(alpha == 0 ? null : new ColorDrawable(Color.argb(alpha, 0, 0, 0)));
        }
    }

    public static void adjust(View view) {
        setupView(view);
    }

    /** Draws an image in the plain style of the default skin, darkened in night mode. */
    public static void applyDefaultStyle(ImageView view) {
        if (view != null) {
            view.setColorFilter(getNightColorFilter());
        }
    }
}
