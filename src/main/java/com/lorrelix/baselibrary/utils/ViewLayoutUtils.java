package com.lorrelix.baselibrary.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/** Lays a panel out in the reading direction of the device's language (right to left in Arabic). */
public class ViewLayoutUtils {
    public static void adjustView(View view) {
        view.setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
    }
}
