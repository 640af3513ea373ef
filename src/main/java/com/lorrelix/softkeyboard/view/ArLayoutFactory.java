/*
 * Inflates the AR panel without attaching it to root, applies the keyboard configuration, sets the
 * requested height, pins the panel to the parent's bottom and applies the general skin; the caller
 * adds the returned view.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrelix.baselibrary.utils.ViewSkinUtils;
import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.softkeyboard.sa.R;

public class ArLayoutFactory {

    public static ArLayoutView createArLayoutView(Context context, ViewGroup root, int height) {

        ArLayoutView arLayoutView = (ArLayoutView) LayoutInflater.from(context).inflate(R.layout.ar_layout_root_view, root, false);

        KeyboardConfig2.INSTANCE.applyTo(arLayoutView);


        // This cast needs root to supply ConstraintLayout params, because inflating against root
        // takes the params from it.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) arLayoutView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        arLayoutView.setLayoutParams(layoutParams);

        ViewSkinUtils.applySkin(arLayoutView);

        return arLayoutView;
    }
}
