package com.lorrelix.baselibrary.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;

import java.io.File;

/** The images a custom skin is written with, each a PNG in the skin's folder. */
public class ImageUtils {
    private static final int SIZE = 64;

    /** A plain image of one colour. */
    public static void saveSolidColor(File dir, String name, int color) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        FileUtils.saveBitmap(dir, name, bitmap);
    }

    /** A top-to-bottom gradient through the colours. */
    public static void saveGradient(File dir, String name, int[] colors) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE * 4, Bitmap.Config.ARGB_8888);
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(new Canvas(bitmap));
        FileUtils.saveBitmap(dir, name, bitmap);
    }

    public static void saveBitmap(Bitmap bitmap, File dir, String name) {
        if (bitmap != null) {
            FileUtils.saveBitmap(dir, name, bitmap);
        }
    }

    public static void writeBitmap(File dir, String name, Bitmap bitmap) {
        saveBitmap(bitmap, dir, name);
    }
}
