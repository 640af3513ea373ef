/*
 * Sets a LinearLayout's direction from the default locale at construction, so its children run
 * right to left in RTL languages.
 */
package com.lorrelix.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Locale;

/** A LinearLayout that follows the reading direction of the device's language. */
public class AutoRtlLinearLayout extends LinearLayout {
    public AutoRtlLinearLayout(Context context) {
        super(context);
        // The locale is read only here, so a later locale change needs a new view.
        setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
    }

    public AutoRtlLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()));
    }
}
