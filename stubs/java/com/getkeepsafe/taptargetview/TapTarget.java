/*
 * Stand-in for TapTargetView's TapTarget (com.getkeepsafe.taptargetview, a library no registry here
 * serves): the view to point at, its title and description, and the colours and sizes the app sets.
 */
package com.getkeepsafe.taptargetview;

import android.view.View;

public class TapTarget {
    final View view;
    final CharSequence title;
    final CharSequence description;
    int outerCircleColorRes = android.R.color.black;
    int targetCircleColorRes = android.R.color.white;
    int textColorRes = android.R.color.white;
    int titleTextSize = 20;
    boolean transparentTarget;
    boolean drawShadow;

    private TapTarget(View view, CharSequence title, CharSequence description) {
        this.view = view;
        this.title = title;
        this.description = description;
    }

    /**
     * This stub accepts a null view or title, where the library's forView throws
     * IllegalArgumentException.
     */
    public static TapTarget forView(View view, CharSequence title, CharSequence description) {
        return new TapTarget(view, title, description);
    }

    public TapTarget outerCircleColor(int colorRes) {
        outerCircleColorRes = colorRes;
        return this;
    }

    public TapTarget targetCircleColor(int colorRes) {
        targetCircleColorRes = colorRes;
        return this;
    }

    public TapTarget textColor(int colorRes) {
        textColorRes = colorRes;
        return this;
    }

    /** In sp. */
    public TapTarget titleTextSize(int sp) {
        // No check for a negative size here, unlike the library, which throws.
        titleTextSize = sp;
        return this;
    }

    public TapTarget transparentTarget(boolean transparent) {
        transparentTarget = transparent;
        return this;
    }

    public TapTarget drawShadow(boolean draw) {
        drawShadow = draw;
        return this;
    }
}
