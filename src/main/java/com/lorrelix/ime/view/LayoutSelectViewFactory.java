package com.lorrelix.ime.view;

import android.content.Context;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/** Adds a LayoutSelectView of the given height at the bottom of the keyboard container (a ConstraintLayout). */
public class LayoutSelectViewFactory {
    public static LayoutSelectView create(Context context, ViewGroup container, int height) {
        LayoutSelectView view = new LayoutSelectView(context);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        container.addView(view, lp);
        return view;
    }
}
