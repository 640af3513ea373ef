/*
 * An edit field that draws its text into an offscreen ARGB bitmap the size of the view and then
 * copies that bitmap onto the real canvas. onSizeChanged allocates the bitmap, and until a
 * non-empty size arrives onDraw draws nothing. The background color, gravity and color bar values
 * are only stored for callers here and take no part in drawing.
 */
package com.lorrelix.imageeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

public class StyleEditText extends AppCompatEditText {

    private Bitmap bitmap;
    private Canvas canvas;

    private int styleBgColor = 0;
    private int styleTextGravity = Gravity.LEFT;
    private int colorBar = 13;

    public StyleEditText(Context context) {
        super(context);
    }

    public StyleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StyleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Clearing with CLEAR mode wipes the previous frame's pixels, so erased or moved text
        // leaves no trace in the reused bitmap.
        this.canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        this.canvas.save();
        // The view's canvas is already shifted by the scroll. Undoing that shift puts the visible
        // scrolled area at the bitmap's origin, and save and restore keep the shift from piling up
        // over frames.
        this.canvas.translate(-getScrollX(), -getScrollY());
        super.onDraw(this.canvas);
        this.canvas.restore();
        // The bitmap is drawn at the scroll offset with no paint and is the same size as the view.
        canvas.drawBitmap(bitmap, getScrollX(), getScrollY(), null);
    }

    public int getStyleBgColor() {
        return styleBgColor;
    }

    public int getStyleTextGravity() {
        return styleTextGravity;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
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

    public void setStyleTextGravity(int gravity) {
        styleTextGravity = gravity;
    }
}
