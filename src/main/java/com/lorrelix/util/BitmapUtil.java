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
            frame.setCallback(null);
        }
        animation.setCallback(null);
    }
}
