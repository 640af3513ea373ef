package com.lorrelix.common.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrelix.ime.font.FontManager;

/**
 * View helpers of the app's screens.
 */
public class ViewUtils2 {

    /** Adapts a screen's views to the app: every text in the tree takes the app's font. */
    public static void adapt(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(FontManager.getInstance().getTypeface());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                adapt(group.getChildAt(i));
            }
        }
    }
}
