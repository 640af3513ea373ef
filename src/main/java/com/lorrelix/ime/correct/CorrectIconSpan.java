/*
 * Draws a span's text with a tinted correction icon, after the text for left-to-right and before
 * it for right-to-left. getSize reserves the text width plus the icon's minimum width and stores
 * the total in iconWidth, which draw reads back, so layout must measure before drawing.
 */
package com.lorrelix.ime.correct;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ReplacementSpan;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;

public class CorrectIconSpan extends ReplacementSpan {
    private final Drawable icon;
    private int iconWidth;
    private boolean rtl;


    /**
     * The drawable is tinted once here, and the same instance gets new bounds on every draw.
     */
    public CorrectIconSpan(int color, boolean rtl) {
        icon = SkinManager.tintDrawable(BaseApp.appContext.getResources().getDrawable(R.drawable.correct), color);
        this.rtl = rtl;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (!rtl) {//left to right
            // The icon fills the last icon-width pixels of the reserved width. With 40 px of text
            // and a 12 px icon the total is 52, so the icon spans x+40 to x+52 and the text starts
            // at x.
            icon.setBounds((int) (x + iconWidth - icon.getMinimumWidth()), top, (int) (x + iconWidth), top + icon.getMinimumHeight());
            canvas.drawText(text, start, end, x, y, paint);
        }else {//right to left
            // The icon sits at x, and the text shifts right by the icon width.
            icon.setBounds((int) x, top, (int) (x + icon.getMinimumWidth()), top + icon.getMinimumHeight());
            canvas.drawText(text, start, end, x + icon.getMinimumWidth(), y, paint);
        }
        icon.draw(canvas);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // Copying the paint's font metrics keeps the line height the same as plain text.
        iconWidth = (int) paint.measureText(text, start, end) + icon.getMinimumWidth();
        if (fm != null) {
            Paint.FontMetrics metrics = paint.getFontMetrics();
            fm.ascent = (int) metrics.ascent;
            fm.descent = (int) metrics.descent;
            fm.top = (int) metrics.top;
            fm.bottom = (int) metrics.bottom;
            fm.leading = (int) metrics.leading;
        }
        return iconWidth;
    }
}
