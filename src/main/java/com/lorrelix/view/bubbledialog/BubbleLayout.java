/*
 * Draws its own rounded background with a triangular arrow, sized from an 8dp unit, behind its
 * children; setLook reserves padding on the arrow's side and setArrowX moves the tip.
 */
package com.lorrelix.view.bubbledialog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

/** A rounded bubble with an arrow on its top or bottom edge pointing at its anchor. */
public class BubbleLayout extends FrameLayout {
    /** The side the arrow is on. */
    public enum Look {
        TOP, BOTTOM
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final int arrow;
    private Look look = Look.BOTTOM;
    private float arrowX = -1;

    public BubbleLayout(Context context) {
        super(context);
        // FrameLayout skips onDraw by default; this turns it on so the bubble shape gets painted.
        setWillNotDraw(false);
        paint.setColor(0xF0202124);
        arrow = (int) (8 * getResources().getDisplayMetrics().density);
        setLook(Look.BOTTOM);
    }

    public void setLook(Look look) {
        this.look = look;
        int pad = arrow * 2;
        // Padding is two units on every side plus one more on the arrow's side, keeping children
        // off the arrow: with an 8px unit, TOP gives 24 top and 16 bottom.
        setPadding(pad, pad + (look == Look.TOP ? arrow : 0), pad, pad + (look == Look.BOTTOM ? arrow : 0));
        invalidate();
    }

    /** Where along the width the arrow points; negative for the middle. */
    public void setArrowX(float x) {
        arrowX = x;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float top = look == Look.TOP ? arrow : 0;
        float bottom = look == Look.BOTTOM ? h - arrow : h;
        // The tip stays at least two units from each edge, clear of the rounded corners: width
        // 100, unit 8 and arrowX 5 give 16.
        float x = arrowX < 0 ? w / 2 : Math.max(arrow * 2, Math.min(w - arrow * 2, arrowX));
        path.reset();
        path.addRoundRect(new RectF(0, top, w, bottom), arrow, arrow, Path.Direction.CW);
        if (look == Look.TOP) {
            path.moveTo(x - arrow, top);
            path.lineTo(x, 0);
            path.lineTo(x + arrow, top);
        } else {
            path.moveTo(x - arrow, bottom);
            path.lineTo(x, h);
            path.lineTo(x + arrow, bottom);
        }
        path.close();
        canvas.drawPath(path, paint);
        super.onDraw(canvas);
    }
}
