/*
 * Inflates the number row with the keyboard layout's width and height, held to the parent's bottom
 * and constrained to both sides. In one-hand mode it gets a margin on the matching side, as the
 * cursor row does. The caller must add the returned view to the container.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrelix.baselibrary.utils.ViewLayoutUtils;
import com.lorrelix.ime.view.KeyboardViewContainerView;
import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.keyboard.config.OneHandConfig;
import com.lorrelix.softkeyboard.LatinKeyboardLayout;
import com.lorrelix.softkeyboard.sa.R;

public class NumberRowViewFactory {

    public static NumberRowView createNumberRow(Context context, KeyboardViewContainerView container, LatinKeyboardLayout keyboardLayout) {
        NumberRowView root = (NumberRowView) LayoutInflater.from(context).inflate(R.layout.number_row_root_view, container, false);
        KeyboardConfig2.INSTANCE.applyConfig(root);
        // The params object from getLayoutParams is edited in place; it is not passed back through
        // setLayoutParams.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) root.getLayoutParams();
        lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.width = keyboardLayout.getWidth();
        lp.height = keyboardLayout.getHeight();
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        // 10: one-hand mode on the left, 20: one-hand mode on the right
        int oneHandMode = OneHandConfig.getInstance().getMode();
        // Any other mode value leaves both margins at 0.
        if (oneHandMode == 10) {
            lp.leftMargin = OneHandConfig.getInstance().getMargin();
        } else if (oneHandMode == 20) {
            lp.rightMargin = OneHandConfig.getInstance().getMargin();
        }

        ViewLayoutUtils.adjustView(root);
        return root;
    }
}
