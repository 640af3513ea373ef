/*
 * Replaces the text it covers with the same text plus a line along the bottom of the line box; its
 * width is exactly the measured text, so the underline changes no layout.
 */
package com.lorrelix.ime.correct;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.softkeyboard.sa.R;

/**
 * Draws its text with a line in the correction colour under it: marks a letter the engine changed.
 */
public class CorrectUnderlineSpan extends ReplacementSpan {
    private final Paint linePaint = new Paint();

    /**
     * The colour is the caller's; the stroke width is the d_2 dimension, read once when the span
     * is made.
     */
    public CorrectUnderlineSpan(int color) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(DimenUtils.getDimension(R.dimen.d_2));
        linePaint.setAntiAlias(true);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is not filled in, so the span asks for no extra line height.
        return (int) paint.measureText(text, start, end);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        float width = paint.measureText(text, start, end);
        canvas.drawText(text, start, end, x, y, paint);
        // The line sits one stroke width above bottom; drawn at bottom itself, half its stroke
        // would fall below the line box.
        canvas.drawLine(x, bottom - linePaint.getStrokeWidth(), x + width, bottom - linePaint.getStrokeWidth(), linePaint);
    }
}
