package com.lorrelix.common.util;

import android.graphics.drawable.Drawable;
import android.view.View;

/** View helpers. */
public class ViewUtils {
    /** Sets the background keeping the view's padding, which a new 9-patch would replace. */
    public static void setBackground(View view, Drawable background) {
        int l = view.getPaddingLeft(), t = view.getPaddingTop(), r = view.getPaddingRight(), b = view.getPaddingBottom();
        view.setBackground(background);
        view.setPadding(l, t, r, b);
    }
}
