/*
 * Holds the four parts of a skin being built in the editor: background, keys, text colours and key
 * animation. Each part stays null until its setter runs, and the getters hand back the stored
 * objects themselves.
 */
package com.lorrelix.softkeyboard.skin;

import java.io.Serializable;

/** A skin being made in the editor: its keyboard background, its keys and its text colours. */
public class CustomSkin implements Serializable {
    private KeyboardSkin keyboardSkin;
    private KeySkin keySkin;
    private ColorSkin colorSkin;
    /**
     * Its per-key scale map is transient, so a serialized copy of this skin keeps only the
     * animator's scale and duration.
     */
    private KeyAnimator keyAnimator;

    public KeyboardSkin getKeyboardSkin() { return keyboardSkin; }
    public void setKeyboardSkin(KeyboardSkin keyboardSkin) { this.keyboardSkin = keyboardSkin; }
    public KeySkin getKeySkin() { return keySkin; }
    public void setKeySkin(KeySkin keySkin) { this.keySkin = keySkin; }
    public ColorSkin getColorSkin() { return colorSkin; }
    public void setColorSkin(ColorSkin colorSkin) { this.colorSkin = colorSkin; }
    public KeyAnimator getKeyAnimator() { return keyAnimator; }
    public void setKeyAnimator(KeyAnimator keyAnimator) { this.keyAnimator = keyAnimator; }
}
