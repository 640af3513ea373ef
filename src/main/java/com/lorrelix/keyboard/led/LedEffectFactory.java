package com.lorrelix.keyboard.led;

import com.lorrelix.softkeyboard.skin.EffectInfo;

/** The light effect a colourful key style describes; none without a description. */
public class LedEffectFactory {
    public static LedEffect create(EffectInfo info) {
        return info == null ? null : new LedEffect();
    }
}
