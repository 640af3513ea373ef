/*
 * Draws a two-character span as plain text with a V-shaped stroke under the join of the two
 * characters, in the colour given to the constructor. getSize measures the characters and stores
 * the stroke's x positions in fields that draw reuses, so it must run first. Spans of any other
 * length are measured but keep whatever positions were stored before, which are zero if none were.
 */
package com.lorrelix.ime.correct;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.util.Logger;

public class ZigzagSpan extends ReplacementSpan {

    private static final String TAG = "com.lorrelix.ime.correct.c";
    private final Paint linePaint = new Paint();
    private int textWidth;
    private int startX;
    private int midX;
    private int endX;

    /**
     * The stroke width comes from the d_2 dimension, and anti-aliasing smooths the diagonal lines.
     */
    public ZigzagSpan(int color) {
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(color);
        linePaint.setStrokeWidth(DimenUtils.getDimension(R.dimen.d_2));
        linePaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // Each line runs between the line bottom and the baseline y, with the peak at midX.
        canvas.drawLine(startX + x, bottom, midX + x, y, linePaint);
        canvas.drawLine(midX + x, y, endX + x, bottom, linePaint);
        canvas.drawText(text, start, end, x, y, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        textWidth = (int) paint.measureText(text, start, end);
        // Example: a first character of 10 px and a second of 6 px give midX 10 and a half-width
        // of 3, so startX is 7 and endX is 13; the narrower character sets the V's width.
        if (end - start == 2) {
            final float start2 = paint.measureText(text, start, end - 1);
            final float end2 = paint.measureText(text, end - 1, end);
            midX = (int) start2;
            float dp3 = 0.5f * Math.min(start2, end2);
            startX = (int) (start2 - dp3);
            endX = (int) (start2 + dp3);
            if (fm != null) {
                Paint.FontMetrics metrics = paint.getFontMetrics();
                fm.ascent = (int) metrics.ascent;
                fm.descent = (int) metrics.descent;
                fm.top = (int) metrics.top;
                fm.bottom = (int) metrics.bottom;
                fm.leading = (int) metrics.leading;
            }
        } else {
            Logger.debug(TAG, "仅支持2个字符长度的。");
        }
        return textWidth;
    }
}
