/*
 * Inflates the night adjust root view at the keyboard's height, holds it to the parent's bottom
 * and applies keyboard config. The caller must add it to a container.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrelix.baselibrary.utils.ViewLayoutUtils;
import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.softkeyboard.sa.R;

public class NightAdjustViewFactory {

    public static NightAdjustView createNightAdjustView(Context context, ViewGroup container, int keyboardHeight) {
        // With attachToRoot false the view is not added to the container. The params still come
        // from the container, so the ConstraintLayout cast below needs a ConstraintLayout
        // container.
        NightAdjustView root = (NightAdjustView)LayoutInflater.from(context).inflate(R.layout.night_adjust_root_view, container, false);
        KeyboardConfig2.INSTANCE.applyConfig(root);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) root.getLayoutParams();
        lp.height = keyboardHeight;
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        root.setLayoutParams(lp);
        ViewLayoutUtils.adjustView(root);
        return root;
    }

}
