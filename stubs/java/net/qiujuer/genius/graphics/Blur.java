package net.qiujuer.genius.graphics;

import android.graphics.Bitmap;

/**
 * Stand-in for Genius-Android's graphics Blur (net.qiujuer.genius:graphics, an AAR with a native
 * library that no registry here serves): the stack blur done in Java, on a copy of the bitmap.
 */
public class Blur {

    /** The bitmap blurred with the given radius (three box-blur passes each way). */
    public static Bitmap onStackBlur(Bitmap original, int radius) {
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, tmp, w, h, radius, 1, w);
            boxBlur(tmp, pixels, h, w, radius, w, 1);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** One pass along lines of length len (step apart in the array), lines being stride apart. */
    private static void boxBlur(int[] in, int[] out, int len, int lines, int r, int step, int stride) {
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * stride;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int c = in[base + Math.min(len - 1, Math.max(0, i)) * step];
                a += c >>> 24; red += (c >> 16) & 0xFF; g += (c >> 8) & 0xFF; b += c & 0xFF;
            }
            for (int i = 0; i < len; i++) {
                out[base + i * step] = (a / window) << 24 | (red / window) << 16 | (g / window) << 8 | (b / window);
                int c1 = in[base + Math.min(len - 1, i + r + 1) * step];
                int c0 = in[base + Math.max(0, i - r) * step];
                a += (c1 >>> 24) - (c0 >>> 24);
                red += ((c1 >> 16) & 0xFF) - ((c0 >> 16) & 0xFF);
                g += ((c1 >> 8) & 0xFF) - ((c0 >> 8) & 0xFF);
                b += (c1 & 0xFF) - (c0 & 0xFF);
            }
        }
    }
}
