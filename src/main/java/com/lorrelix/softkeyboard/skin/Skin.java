package com.lorrelix.softkeyboard.skin;

/** A keyboard skin: the colours it draws keys with. */
public class Skin {
    private int keyTextColor = 0xFF202124;

    public int getKeyTextColor() {
        return keyTextColor;
    }
}
