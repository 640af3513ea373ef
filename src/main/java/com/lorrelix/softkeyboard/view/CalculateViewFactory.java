/*
 * Inflates the calculator panel without attaching it, applies the keyboard configuration, fixes
 * its height with its bottom on the parent's bottom, and applies the calculator skin rather than
 * the general one.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrelix.baselibrary.utils.ViewSkinUtils;
import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.softkeyboard.sa.R;

public class CalculateViewFactory {

    public static CalculateView createCalculateView(Context context, ViewGroup root, int height) {

        CalculateView calculateView = (CalculateView) LayoutInflater.from(context).inflate(R.layout.calculate, root, false);

        KeyboardConfig2.INSTANCE.applyTo(calculateView);


        // Root must yield ConstraintLayout params for this cast; with a null root the view would
        // have no params at all.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) calculateView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        calculateView.setLayoutParams(layoutParams);

        ViewSkinUtils.applyCalcSkin(calculateView);

        return calculateView;
    }
}
