package com.lorrelix.ime.font;

import android.graphics.Typeface;

/**
 * The typefaces of the app's own screens. The app bundles no font of its own for them, so they
 * use the system's default face.
 */
public class FontManager {

    private static final FontManager INSTANCE = new FontManager();

    public static FontManager getInstance() {
        return INSTANCE;
    }

    private FontManager() {
    }

    public Typeface getTypeface() {
        return Typeface.DEFAULT;
    }
}
