package com.lorrelix.gleffect;

/** Loads the GL key effect of the current skin; no GL renderer is part of this build. */
public class GlEffectHelper {
    static boolean isAvailable() {
        return false;
    }

    /** Re-reads the effect after a skin change. */
    public static void reload() {
        GlEffectConfig.prepare();
    }
}
