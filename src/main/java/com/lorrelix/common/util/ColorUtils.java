package com.lorrelix.common.util;

/** Colour helpers. */
public class ColorUtils {
    /**
     * The colour with a new alpha: values above 1 are an alpha of 0..255 (153f), values up to 1 a
     * fraction of full opacity (0.5f).
     */
    public static int withAlpha(int color, float alpha) {
        int a = alpha > 1f ? Math.round(alpha) : Math.round(alpha * 255f);
        a = Math.max(0, Math.min(255, a));
        return (color & 0x00FFFFFF) | (a << 24);
    }

    /** A slider position read as a percent (0..100) as an alpha of 0..255: 62 gives 158. */
    public static int progressToAlpha(int progress) {
        return Math.round(progress * 255 / 100f);
    }

    /** The colour with its red, green and blue scaled by factor (0.8f: 80% as bright), alpha kept. */
    public static int darken(int color, float factor) {
        return (color & 0xFF000000)
                | Math.round(((color >> 16) & 0xFF) * factor) << 16
                | Math.round(((color >> 8) & 0xFF) * factor) << 8
                | Math.round((color & 0xFF) * factor);
    }

    /** The colour a pressed key shows: 80% as bright. */
    public static int pressedColor(int color) {
        return darken(color, 0.8f);
    }
}
