package com.lorrelix.gleffect;

import com.lorrelix.baseapp.EffectConfig;

import java.io.File;

/**
 * Whether the skin's key effect is drawn by the GL renderer (a "gl" folder in the effect folder)
 * instead of the plain effect view. This build has no GL renderer, so a GL effect is never active
 * and the effect view always draws.
 */
public class GlEffectConfig {
    private static boolean glEffect;
    private static final String PARTICLE_KEY = "particle_enabled";

    /** Reads, before the window shows, whether the current effect asks for GL. */
    public static void prepare() {
        String dir = EffectConfig.getEffectDir();
        glEffect = dir.length() > 0 && new File(dir, "gl").isDirectory();
    }

    /** The skin wants a GL effect. */
    public static boolean isEnabled() {
        return glEffect && GlEffectHelper.isAvailable();
    }

    /** A GL effect is drawing now. */
    public static boolean isGlActive() {
        return isEnabled();
    }

    /** Whether key touches show the skin's particle effect (the sound page's particle switch). */
    public static boolean isParticleEnabled() {
        return com.lorrelix.baselibrary.utils.PrefsUtils.getBoolean(PARTICLE_KEY, true);
    }

    public static void setParticleEnabled(boolean enabled) {
        com.lorrelix.baselibrary.utils.PrefsUtils.putBoolean(PARTICLE_KEY, enabled);
    }
}
