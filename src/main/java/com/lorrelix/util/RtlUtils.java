package com.lorrelix.util;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Whether the app's current language is written right to left.
 */
public class RtlUtils {

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
