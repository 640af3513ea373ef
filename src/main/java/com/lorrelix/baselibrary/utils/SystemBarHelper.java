package com.lorrelix.baselibrary.utils;

import android.view.View;
import android.view.ViewGroup;

/** Lets the keyboard's content draw to the window's edges and not under the system bars. */
public class SystemBarHelper {
    public static void apply(ViewGroup contentView) {
        if (contentView != null) {
            contentView.setFitsSystemWindows(false);
            contentView.setSystemUiVisibility(contentView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
