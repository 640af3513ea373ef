/*
 * Exposes an image view's icon and visibility setters under its own method names; each passes its
 * argument unchanged to setImageDrawable or setVisibility.
 */
package com.lorrelix.view.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A language choice shown as its icon. */
public class LanguageItemView extends ImageView {

    public LanguageItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconDrawable(Drawable drawable) {
        setImageDrawable(drawable);
    }

    public void setViewVisibility(int visibility) {
        setVisibility(visibility);
    }
}
