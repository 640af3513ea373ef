package com.lorrelix.baselibrary.utils;

import android.app.Activity;

/** The colour of an activity's status bar. */
public class StatusBarUtils {

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
