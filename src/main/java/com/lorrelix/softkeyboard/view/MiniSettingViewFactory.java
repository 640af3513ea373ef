/*
 * Inflates the mini settings panel without attaching it and sizes it to the base keyboard layout's
 * current width and height. It places the panel just below the candidate view and constrains it to
 * both sides of the parent. In one-handed mode it copies the configured margin onto the matching
 * side, then applies the skin.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrelix.baselibrary.utils.ViewSkinUtils;
import com.lorrelix.ime.view.KeyboardViewContainerView;
import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.keyboard.config.OneHandConfig;
import com.lorrelix.softkeyboard.LatinKeyboardLayout;
import com.lorrelix.softkeyboard.sa.R;

public class MiniSettingViewFactory {

    public static MiniSettingViews createMiniSettingView(Context context, KeyboardViewContainerView root, LatinKeyboardLayout baseKeyboardLayout) {
        MiniSettingViews miniSettingViews = (MiniSettingViews) LayoutInflater.from(context).inflate(R.layout.mini_setting_root_view, root, false);

        KeyboardConfig2.INSTANCE.applyTo(miniSettingViews);

        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) miniSettingViews.getLayoutParams();
        layoutParams.topToBottom = R.id.candidate_view;
        // 0 is ConstraintLayout's PARENT_ID, so both edges attach to the parent; with a fixed
        // width the panel is centred unless a margin shifts it.
        layoutParams.leftToLeft = 0;
        layoutParams.rightToRight = 0;
        // The sizes are copied once here, so later size changes of the base layout do not reach
        // this panel.
        layoutParams.height = baseKeyboardLayout.getHeight();
        layoutParams.width = baseKeyboardLayout.getWidth();
        int handMode = OneHandConfig.getInstance().getHandMode();
        // 10: one-handed mode on the left, 20: one-handed mode on the right
        if (handMode == 10) {
            layoutParams.leftMargin = OneHandConfig.getInstance().getMargin();
        } else if (handMode == 20) {
            layoutParams.rightMargin = OneHandConfig.getInstance().getMargin();
        }

        miniSettingViews.setLayoutParams(layoutParams);
        ViewSkinUtils.applySkin(miniSettingViews);

        return miniSettingViews;
    }
}
