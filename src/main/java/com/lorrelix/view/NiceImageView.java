/*
 * Adds nothing to AppCompatImageView but its own type: both constructors pass straight to the
 * superclass, so it acts as a plain image view.
 */
package com.lorrelix.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image of a guide banner page.
 */
public class NiceImageView extends AppCompatImageView {

    public NiceImageView(Context context) {
        super(context);
    }

    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
