/*
 * Turns a skin image into a nine-patch from a Patch9InfoParam instead of marker pixels in the
 * image, by building the binary chunk in code. It keeps the bitmap and borders for the
 * PreviewBackground getters.
 */
package com.lorrelix.softkeyboard.skin;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A skin image stretched like a nine-patch: the borders of its Patch9InfoParam stay fixed, the
 * middle stretches.
 */
public class Patch9Drawable extends NinePatchDrawable implements PreviewBackground {
    private final Bitmap bitmap;
    private final Patch9InfoParam info;

    public Patch9Drawable(Resources res, Bitmap bitmap, Patch9InfoParam info) {
        super(res, bitmap, chunk(bitmap, info), new Rect(), null);
        this.bitmap = bitmap;
        this.info = info;
    }

    /** The serialized Res_png_9patch chunk: one stretch range per axis, no colour hints. */
    private static byte[] chunk(Bitmap bitmap, Patch9InfoParam p) {
        // The stretch range never ends before one pixel past its start. For example, with width
        // 100 and left and right borders of 60 each, right = max(61, 40) = 61, so only column 60
        // stretches.
        int right = Math.max(p.borderLeft + 1, bitmap.getWidth() - p.borderRight);
        int bottom = Math.max(p.borderTop + 1, bitmap.getHeight() - p.borderBottom);
        // The 32-byte header is followed by four div ints and nine colour ints.
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * 4 + 4 * 9).order(ByteOrder.nativeOrder());
        // These counts (2 x divs, 2 y divs, 9 colours) must match the ints written below.
        buffer.put((byte) 1).put((byte) 2).put((byte) 2).put((byte) 9);
        // The div and colour offsets and the four paddings all stay zero.
        buffer.putInt(0).putInt(0);
        buffer.putInt(0).putInt(0).putInt(0).putInt(0);
        buffer.putInt(0);
        buffer.putInt(p.borderLeft).putInt(right);
        buffer.putInt(p.borderTop).putInt(bottom);
        for (int i = 0; i < 9; i++) {
            buffer.putInt(1); // NO_COLOR
        }
        return buffer.array();
    }

    @Override
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public Patch9InfoParam getNinePatchInfo() {
        return info;
    }
}
