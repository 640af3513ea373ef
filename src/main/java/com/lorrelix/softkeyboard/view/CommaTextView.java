/*
 * A TextView that adds only the three standard constructors, each passing its arguments straight
 * to TextView, so it behaves as a plain TextView and can be named in layout XML.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** A text view; ResultCommaTextView draws a background behind its text. */
public class CommaTextView extends TextView {

    public CommaTextView(@NonNull Context context) {
        super(context);
    }

    public CommaTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommaTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
