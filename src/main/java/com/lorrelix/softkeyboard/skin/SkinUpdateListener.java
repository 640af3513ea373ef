package com.lorrelix.softkeyboard.skin;

/**
 * Told when the current skin (or something drawn with it, such as the font) changed, so the
 * keyboard can redraw.
 */
public interface SkinUpdateListener {
    void onSkinUpdated();
}
