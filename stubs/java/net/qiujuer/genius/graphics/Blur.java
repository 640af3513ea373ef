// Stand-in for Genius-Android's graphics Blur (net.qiujuer.genius:graphics, served by no registry
// here): a small working replacement with the one member the project calls.
package net.qiujuer.genius.graphics;

import android.graphics.Bitmap;

/** Stack blur: each pixel becomes the triangle-weighted mean of its neighbours within radius. */
public class Blur {

    /** Returns a blurred copy of original; original is left as it is. */
    public static Bitmap onStackBlur(Bitmap original, int radius) {
        Bitmap bitmap = original.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) return bitmap;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] line = new int[Math.max(w, h) + radius];
        for (int y = 0; y < h; y++) {
            blurLine(pixels, y * w, 1, w, radius, line);
        }
        for (int x = 0; x < w; x++) {
            blurLine(pixels, x, w, h, radius, line);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * A box over [i - r, i] followed by a box over [i, i + r] gives the stack blur's triangle of
     * weights 1..r+1..1; samples past the ends repeat the edge pixel.
     * tmp holds n + r sums.
     */
    private static void blurLine(int[] pixels, int start, int step, int n, int r, int[] tmp) {
        long div = (long) (r + 1) * (r + 1);
        for (int shift = 0; shift < 32; shift += 8) {
            long sum = 0;
            for (int k = -r; k <= 0; k++) sum += channel(pixels, start, step, n, k, shift);
            for (int i = 0; i < n + r; i++) {
                tmp[i] = (int) sum;
                sum += channel(pixels, start, step, n, i + 1, shift) - channel(pixels, start, step, n, i - r, shift);
            }
            sum = 0;
            for (int k = 0; k <= r; k++) sum += tmp[k];
            for (int i = 0; i < n; i++) {
                int p = start + i * step;
                int value = (int) (sum / div);
                pixels[p] = (pixels[p] & ~(0xFF << shift)) | (value << shift);
                if (i + 1 < n) sum += tmp[i + r + 1] - tmp[i];
            }
        }
    }

    private static int channel(int[] pixels, int start, int step, int n, int i, int shift) {
        int index = Math.max(0, Math.min(i, n - 1));
        return (pixels[start + index * step] >>> shift) & 0xFF;
    }
}
