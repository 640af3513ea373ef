/*
 * A text view that renders its text into an offscreen ARGB bitmap the size of the view and then
 * copies that bitmap onto the real canvas. onSizeChanged allocates the bitmap, and onDraw draws
 * nothing until then. The background color, gravity, font name and color bar values are only
 * stored for callers here and take no part in drawing.
 */
package com.lorrelix.imageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class StyleTextView extends AppCompatTextView {

    private Bitmap bitmap;
    private Canvas canvas;

    private int styleBgColor = 0;
    private int styleTextGravity = Gravity.LEFT;
    /**
     * The font name is default until setStyleFontName replaces it.
     */
    private String styleFontName = "default";
    private int colorBar = 13;

    public StyleTextView(Context context) {
        super(context);
    }

    public StyleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getColorBar() {
        return colorBar;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        // Clears the reused bitmap so the last frame's pixels do not show through transparent
        // areas.
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        super.onDraw(this.canvas);
        // No scroll offset is applied here, unlike the edit field, so the bitmap is copied at the
        // origin.
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    public int getStyleBgColor() {
        return styleBgColor;
    }

    public String getStyleFontName() {
        return styleFontName;
    }

    public int getStyleTextGravity() {
        return styleTextGravity;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only a real size change to a non-empty size allocates a new bitmap and canvas. The
        // bitmap is ARGB_8888 to keep transparency.
        if ((w != oldw || h != oldh) && w > 0 && h > 0) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setColorBar(int colorBar) {
        this.colorBar = colorBar;
    }

    public void setStyleBgColor(int bgColor) {
        styleBgColor = bgColor;
    }

    public void setStyleFontName(String fontName) {
        styleFontName = fontName;
    }

    public void setStyleTextGravity(int gravity) {
        styleTextGravity = gravity;
    }
}
