/*
 * Builds a CursorRowView for the keyboard container, marked with the cursor_row id. It has the
 * keyboard layout's width and height, is held to the parent's bottom, and is constrained to both
 * parent sides. In one-hand mode it gets a margin on the matching side.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrelix.baselibrary.utils.ViewLayoutUtils;
import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.keyboard.config.OneHandConfig;
import com.lorrelix.softkeyboard.LatinKeyboardLayout;
import com.lorrelix.softkeyboard.sa.R;

public class CursorRowFactory {

    public static CursorRowView createCursorRow(Context context, LatinKeyboardLayout keyboardLayout) {
        CursorRowView root = new CursorRowView(context);
        root.setId(R.id.cursor_row);
        KeyboardConfig2.INSTANCE.applyConfig(root);

        // Created at 0 by 0 and then given the keyboard layout's current size, so the row covers
        // the same area as the keys.
        ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
        lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.width = keyboardLayout.getWidth();
        lp.height = keyboardLayout.getHeight();
        lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        // 10: one-hand mode on the left, 20: one-hand mode on the right
        int oneHandMode = OneHandConfig.getInstance().getMode();
        // Any other mode value leaves both margins at 0, so the row stays centered between the
        // parent's sides.
        if (oneHandMode == 10) {
            lp.leftMargin = OneHandConfig.getInstance().getMargin();
        } else if (oneHandMode == 20) {
            lp.rightMargin = OneHandConfig.getInstance().getMargin();
        }
        root.setLayoutParams(lp);
        // Runs after the params are set, so it works on the final size and margins.
        ViewLayoutUtils.adjustView(root);
        return root;
    }
}
