/*
 * Builds key background images for custom skins. createBackground draws a square whose fill
 * depends on the keyboard background type: a solid or gradient fill, or a blurred, rounded copy of
 * the original picture made by blurAndRound and roundCorners. It then lays the darkened key color
 * over the square and wraps it in a nine-patch drawable whose borders equal the corner radius.
 * colorToHex formats a color as eight hex digits.
 */
package com.lorrelix.customskin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

import com.lorrelix.common.util.ColorUtils;
import com.lorrelix.softkeyboard.skin.CustomSkin;
import com.lorrelix.softkeyboard.skin.KeySkin;
import com.lorrelix.softkeyboard.skin.KeyboardSkin;
import com.lorrelix.softkeyboard.skin.Patch9Drawable;
import com.lorrelix.softkeyboard.skin.Patch9InfoParam;

import net.qiujuer.genius.graphics.Blur;

public class SkinBitmapUtils {

    public static Bitmap blurAndRound(Bitmap bitmap, int width, int height, int corner) {
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();
        // The whole source is stretched onto a width-by-height canvas, blurred with a fixed radius
        // of 12, and then clipped to rounded corners.
        Bitmap bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bgBitmap);
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, new Rect(0, 0, originWidth, originHeight),
                new Rect(0, 0, width, height), paint);
        Bitmap blurBitmap = Blur.onStackBlur(bgBitmap, 12);
        return roundCorners(blurBitmap, width, height, corner);
    }

    public static Patch9Drawable createDefaultBackground(Context context, CustomSkin customSkin) {
        return createBackground(context, customSkin, false);
    }

    public static Patch9Drawable createBackground(Context context, CustomSkin customSkin, boolean withCorner) {
        KeyboardSkin keyboardSkin = customSkin.getKeyboardSkin();
        KeySkin keySkin = customSkin.getKeySkin();
        // withCorner chooses the key skin's save corner for this context over its plain corner
        // value.
        int corner = withCorner ? keySkin.getSaveCorner(context) : keySkin.getCorner();
        // 传入低精度的图做个压缩，反正我们是做9图，不太需要有太高的精度
        int size = corner * 2 + 64;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // 按键颜色
        int keyColor = ColorUtils.withAlpha(keySkin.getColor(), (float) keySkin.getAlpha() / 255);
        int color = ColorUtils.darken(keyColor, 0.8f);

        int type = keyboardSkin.getType();
        //纯色和渐变色直接画
        switch (type) {
            // Types 1 and 2 share one GradientDrawable: type 2 sets gradient colors and type 1 a
            // single fill, and both use the same corner radius.
            case 2:
            case 1:
                GradientDrawable gradientDrawable = new GradientDrawable();
                if (type == 2) {
                    gradientDrawable.setColors(keyboardSkin.getGradientColor());
                } else {
                    gradientDrawable.setColor(keyboardSkin.getColor());
                }
                gradientDrawable.setCornerRadius(corner);
                gradientDrawable.setBounds(0, 0, size, size);
                gradientDrawable.draw(canvas);
                break;
            case 3:
                Bitmap colorBitmap = keyboardSkin.getOriginBitmap();
                // With no original picture the canvas stays transparent, so only the key color
                // layer below is drawn.
                if (colorBitmap == null) {
                    break;
                }
                // 图片背景做高斯模糊和圆角
                Bitmap blurBitmap = blurAndRound(colorBitmap, size, size, corner);
                Paint paint = new Paint();
                canvas.drawBitmap(blurBitmap, 0, 0, paint);
                break;
            // Any other type also leaves the canvas transparent beneath the key color layer.
            default:
        }

        // 叠加按键颜色
        GradientDrawable gradientDrawableBorder = new GradientDrawable();
        gradientDrawableBorder.setColor(color);
        gradientDrawableBorder.setCornerRadius(corner);
        gradientDrawableBorder.setBounds(0, 0, size, size);
        gradientDrawableBorder.draw(canvas);

        // Each border equals the corner radius, matching the rounded region drawn above.
        Patch9InfoParam patch9InfoParam = new Patch9InfoParam();
        patch9InfoParam.setBorderLeft(corner);
        patch9InfoParam.setBorderTop(corner);
        patch9InfoParam.setBorderBottom(corner);
        patch9InfoParam.setBorderRight(corner);
        return new Patch9Drawable(context.getResources(), bitmap, patch9InfoParam);
    }

    public static Bitmap roundCorners(Bitmap bitmap, int width, int height, int corner) {
        try {
            Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            Paint paint = new Paint();
            Rect rect = new Rect(0, 0, width, height);
            RectF rectF = new RectF(new Rect(0, 0, width, height));

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);

            paint.setColor(Color.BLACK);
            // The black rounded rectangle only defines the shape. SRC_IN then keeps the source
            // pixels only where that shape was drawn, so the corners stay transparent.
            canvas.drawRoundRect(rectF, corner, corner, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, paint);
            return output;
        } catch (Exception ignore) {
            return bitmap;
        }
    }

    /**
     * 将颜色整数值转换为十六进制字符串
     */
    public static String colorToHex(int color) {
        // Channels are zero-padded, so 0xFF0A0B0C gives "ff0a0b0c" and the length is always 8.
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // The output has no leading hash sign.
        return String.format("%02x%02x%02x%02x", a, r, g, b);
    }
}
