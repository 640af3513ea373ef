package com.lorrelix.quicktext;

import android.content.Context;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

/** A quick text panel of the given height, laid at the bottom of the keyboard container. */
public class QuickLayoutFactory {
    public static QuickLayout create(Context context, int height, boolean pastePage) {
        QuickLayout layout = new QuickLayout(context, pastePage);
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        layout.setLayoutParams(lp);
        return layout;
    }
}
