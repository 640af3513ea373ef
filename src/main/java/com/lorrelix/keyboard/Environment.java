package com.lorrelix.keyboard;

import android.content.res.Resources;

/**
 * The keyboard's running settings: the fonts the font screen last picked for the Arabic, French and
 * English keyboards (their saved forms are DEFAULT_FONT, DEFAULT_FONT_2, DEFAULT_EN_FONT).
 */
public class Environment {

    private static final Environment INSTANCE = new Environment();

    private String defaultFont;
    private String defaultFrFont;
    private String defaultEnFont;

    public static Environment getInstance() {
        return INSTANCE;
    }

    public void setDefaultFont(String font) {
        defaultFont = font;
    }

    public void setDefaultFrFont(String font) {
        defaultFrFont = font;
    }

    public void setDefaultEnFont(String font) {
        defaultEnFont = font;
    }

    /** The text size factor picked in the system settings. */
    public float getFontScale() {
        return Resources.getSystem().getConfiguration().fontScale;
    }
}
