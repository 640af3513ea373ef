/*
 * recycle stops a frame animation and frees the bitmaps of its frames; the two decodeBitmap
 * methods shrink an image to fit a box. The uri form copies the stream to a temporary cache file
 * and hands its path to the path form, which picks a power-of-two sample size from the image
 * bounds and then scales the decoded bitmap down to an exact fit.
 */
package com.lorrelix.util;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Bitmap helpers. */
public class BitmapUtil {
    /** Stops the animation and frees the bitmaps of its frames. */
    public static void recycle(AnimationDrawable animation) {
        if (animation == null) {
            return;
        }
        animation.stop();
        for (int i = 0; i < animation.getNumberOfFrames(); i++) {
            Drawable frame = animation.getFrame(i);
            if (frame instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) frame).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
            // Callbacks are cleared for each frame and then for the animation, since its recycled
            // bitmaps must not be drawn again.
            frame.setCallback(null);
        }
        animation.setCallback(null);
    }

    /** Decodes the picture at uri scaled to fit within width x height (keeping its shape). */
    public static Bitmap decodeBitmap(android.content.Context context, android.net.Uri uri, int width, int height) throws java.io.IOException {
        // The copy is deleted in finally, whether decoding succeeds or throws.
        java.io.File copy = java.io.File.createTempFile("decode", null, context.getCacheDir());
        try (java.io.InputStream in = context.getContentResolver().openInputStream(uri)) {
            java.nio.file.Files.copy(in, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return decodeBitmap(copy.getPath(), width, height);
        } finally {
            copy.delete();
        }
    }

    /** Decodes a picture file scaled to fit within width x height (keeping its shape). */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        android.graphics.BitmapFactory.Options options = new android.graphics.BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        android.graphics.BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved size still covers the box, e.g. 4000x3000 into
        // 1000x1000: 2000x1500 covers it, so sample becomes 2; then 1000x750 falls short in
        // height, so it stays 2.
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // Sampling only brings the image near the box; this factor fits it exactly, e.g. 2000x1500
        // into 1000x1000 gives min(0.5, 0.667) = 0.5 and 1000x750. A bitmap already inside the box
        // is returned as it is, never enlarged.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        if (scale < 1f) {
            return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                    Math.max(1, (int) (bitmap.getHeight() * scale)), true);
        }
        return bitmap;
    }
}
