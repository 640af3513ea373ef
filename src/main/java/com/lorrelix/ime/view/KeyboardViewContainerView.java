package com.lorrelix.ime.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.softkeyboard.sa.R;

/**
 * The keyboard area of the input view: the candidate bar above the standard keyboard view, and
 * the panels the input method lays over them.
 */
public class KeyboardViewContainerView extends ConstraintLayout {

    public KeyboardViewContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardView getStandardKeyboardView() {
        return findViewById(R.id.keyboard_view);
    }
}
