package com.lorrelix.baselibrary.utils;

import android.view.View;

import com.lorrelix.common.util.ViewUtils;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;

/** Gives a panel over the keys the current skin's panel background. */
public class ViewSkinUtils {
    public static void applySkin(View view) {
        ViewUtils.setBackground(view, SkinManager.getDrawable(view.getContext(), "bkg_panel.png", R.drawable.sg_candidate_view_bkg));
    }

    /** The calculator takes the skin's key background, as its buttons are keys. */
    public static void applyCalcSkin(View view) {
        ViewUtils.setBackground(view, SkinManager.getDrawable(view.getContext(), "bkg_calc.png", R.drawable.sg_candidate_view_bkg));
    }
}
