package com.lorrelix.keyboard;

import com.lorrelix.softkeyboard.skin.SkinManager;

/** The key colours of the current skin, read again by refresh() when the skin changes. */
public class KeyboardTheme {
    private static int keyColor;
    private static int functionKeyColor;
    private static int pressedKeyColor;
    private static int keyTextColor;

    static {
        refresh();
    }

    public static void refresh() {
        keyColor = SkinManager.getColor("color_key_bkg", 0xFFFFFFFF);
        functionKeyColor = SkinManager.getColor("color_function_key_bkg", 0xFFABB2BD);
        pressedKeyColor = SkinManager.getColor("color_key_pressed", 0xFFB0B4BA);
        keyTextColor = SkinManager.getColor("color_key_text", 0xFF202124);
    }

    public static int getKeyColor(boolean function, boolean pressed) {
        return pressed ? pressedKeyColor : function ? functionKeyColor : keyColor;
    }

    public static int getKeyTextColor() {
        return keyTextColor;
    }
}
