/*
 * Inflates the help panel without attaching it, runs the keyboard configuration over it, gives it
 * the requested height anchored to the parent's bottom, and applies the general skin.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrelix.baselibrary.utils.ViewSkinUtils;
import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.softkeyboard.sa.R;

public class KzHelpViewFactory {

    public static KzHelpView createKzHelpView(Context context, ViewGroup root, int height) {

        KzHelpView kzHelpView = (KzHelpView) LayoutInflater.from(context).inflate(R.layout.kz_help_root_view, root, false);
        KeyboardConfig2.INSTANCE.applyTo(kzHelpView);


        // These params come from root during inflation, so root must be a ConstraintLayout for
        // this cast to hold.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) kzHelpView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        kzHelpView.setLayoutParams(layoutParams);

        ViewSkinUtils.applySkin(kzHelpView);

        return kzHelpView;
    }
}
