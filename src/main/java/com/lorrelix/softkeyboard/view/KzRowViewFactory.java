/*
 * Inflates the row panel without attaching it, applies the keyboard configuration, gives it the
 * requested height pinned to the parent's bottom, and applies the general skin.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrelix.baselibrary.utils.ViewSkinUtils;
import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.softkeyboard.sa.R;

public class KzRowViewFactory {

    public static KzRowView createKzRowView(Context context, ViewGroup root, int height) {
        KzRowView kzRowView = (KzRowView) LayoutInflater.from(context).inflate(R.layout.kz_row_root_view, root, false);

        KeyboardConfig2.INSTANCE.applyTo(kzRowView);


        // Inflation against root supplies these params, so root must be a ConstraintLayout for the
        // cast to hold.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) kzRowView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        kzRowView.setLayoutParams(layoutParams);

        ViewSkinUtils.applySkin(kzRowView);
        return kzRowView;
    }
}
