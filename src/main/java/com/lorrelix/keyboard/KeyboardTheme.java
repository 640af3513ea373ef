package com.lorrelix.keyboard;

import android.graphics.drawable.Drawable;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.softkeyboard.skin.SkinManager;

/**
 * The key colours of the current skin, read again by refresh() when the skin changes; a skin made
 * in the custom skin editor brings key images instead (bkg_key_up.png, ...), drawn in their place.
 */
public class KeyboardTheme {
    private static int keyColor;
    private static int functionKeyColor;
    private static int pressedKeyColor;
    private static int keyTextColor;
    /** The skin's key images: letter and function keys, up and down; null without them. */
    private static final Drawable[] keyImages = new Drawable[4];
    private static final String[] KEY_IMAGE_NAMES = {"bkg_key_up.png", "bkg_key_down.png", "bkg_func_key_up.png", "bkg_func_key_down.png"};

    static {
        refresh();
    }

    public static void refresh() {
        keyColor = SkinManager.getColor("color_key_bkg", 0xFFFFFFFF);
        functionKeyColor = SkinManager.getColor("color_function_key_bkg", 0xFFABB2BD);
        pressedKeyColor = SkinManager.getColor("color_key_pressed", 0xFFB0B4BA);
        keyTextColor = SkinManager.getColor("color_key_text", 0xFF202124);
        for (int i = 0; i < keyImages.length; i++) {
            keyImages[i] = SkinManager.getCurrentSkin() != null && SkinManager.hasSkinIcon(BaseApp.context, KEY_IMAGE_NAMES[i])
                    ? SkinManager.getSkinDrawable(BaseApp.context, KEY_IMAGE_NAMES[i], 0) : null;
        }
    }

    /** The skin's image for a key in that state, or null when the skin draws keys by colour. */
    public static Drawable getKeyImage(boolean function, boolean pressed) {
        return keyImages[(function ? 2 : 0) + (pressed ? 1 : 0)];
    }

    public static int getKeyColor(boolean function, boolean pressed) {
        return pressed ? pressedKeyColor : function ? functionKeyColor : keyColor;
    }

    public static int getKeyTextColor() {
        return keyTextColor;
    }
}
