/*
 * Inflates the row guide view without attaching it, applies the keyboard configuration and sets
 * the requested height with its bottom pinned to the parent; unlike the other panel factories it
 * applies no skin.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.softkeyboard.sa.R;

public class KzRowGuideViewFactory {

    public static KzRowGuideView createKzRowGuideView(Context context, ViewGroup root, int height) {
        KzRowGuideView kzRowGuideView = (KzRowGuideView) LayoutInflater.from(context).inflate(R.layout.kz_row_guide_view, root, false);

        KeyboardConfig2.INSTANCE.applyTo(kzRowGuideView);


        // This works only when root supplies ConstraintLayout params during inflation.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) kzRowGuideView.getLayoutParams();
        layoutParams.height = height;
        layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        kzRowGuideView.setLayoutParams(layoutParams);

        return kzRowGuideView;
    }
}
