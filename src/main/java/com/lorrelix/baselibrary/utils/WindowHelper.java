package com.lorrelix.baselibrary.utils;

import android.view.View;

import java.lang.ref.WeakReference;

/** Remembers the keyboard window's content view for code that has no reference to the window. */
public class WindowHelper {
    private static WeakReference<View> contentView = new WeakReference<>(null);

    public static void bindContentView(View view) {
        contentView = new WeakReference<>(view);
    }
}
