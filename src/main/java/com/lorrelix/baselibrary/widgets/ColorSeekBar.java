/*
 * Turns touches into a thumb position of 0 to 100 and draws a gradient of the seeds under it.
 * onTouchEvent maps the finger's x to a position, setColorBarPosition clamps, stores, redraws and
 * reports it, and getColor blends the two nearest seeds for both the thumb and the listener.
 */
package com.lorrelix.baselibrary.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A slider over a colour gradient (the colour seeds): the thumb's position runs 0..100 and picks the
 * colour under it. An alpha bar shows a grey backing so that the seeds' transparency can be seen.
 */
public class ColorSeekBar extends View {

    public interface OnColorChangeListener {
        void onColorChanged(int colorBarPosition, int alphaBarPosition, int color);
    }

    private static final int MAX_POSITION = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private int[] colorSeeds = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE,
            Color.MAGENTA, Color.WHITE};
    private int position;
    private boolean isAlphaBar;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context) {
        this(context, null);
    }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColorSeeds(int[] seeds) {
        colorSeeds = seeds;
        invalidate();
    }

    public void setIsAlphaBar(boolean alphaBar) {
        isAlphaBar = alphaBar;
        invalidate();
    }

    /** Moves the thumb and tells the listener, as a drag does. */
    public void setColorBarPosition(int position) {
        this.position = Math.max(0, Math.min(MAX_POSITION, position));
        invalidate();
        if (listener != null) {
            int color = getColor();
            // The second value is the colour's alpha scaled to 0-100, e.g. alpha 128 gives
            // 128*100/255 = 50 by integer division.
            listener.onColorChanged(this.position, Color.alpha(color) * MAX_POSITION / 255, color);
        }
    }

    /** The colour under the thumb, blended between the two seeds around it. */
    public int getColor() {
        // Maps the position onto the seed indexes: with the eight default seeds, position 50 gives
        // 3.5, so green and cyan are mixed half and half into (0, 255, 128).
        float at = position / (float) MAX_POSITION * (colorSeeds.length - 1);
        // Capping at length - 2 keeps i + 1 in the array. At position 100, at is the last index
        // and f becomes 1, giving the last seed exactly. A single seed makes i negative.
        int i = Math.min((int) at, colorSeeds.length - 2);
        if (i < 0) {
            return colorSeeds[0];
        }
        float f = at - i;
        int c0 = colorSeeds[i];
        int c1 = colorSeeds[i + 1];
        return Color.argb(mix(Color.alpha(c0), Color.alpha(c1), f), mix(Color.red(c0), Color.red(c1), f),
                mix(Color.green(c0), Color.green(c1), f), mix(Color.blue(c0), Color.blue(c1), f));
    }

    private static int mix(int a, int b, float f) {
        return Math.round(a + (b - a) * f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The thumb's radius is half the height and the track is inset by it at both ends, so the
        // thumb's centre runs from track.left to track.right.
        float radius = getHeight() / 2f;
        float barHeight = getHeight() / 4f;
        track.set(radius, radius - barHeight / 2, getWidth() - radius, radius + barHeight / 2);
        if (isAlphaBar) {
            // The grey backing goes under the gradient so translucent seeds show against it.
            paint.setShader(null);
            paint.setColor(Color.LTGRAY);
            canvas.drawRoundRect(track, barHeight / 2, barHeight / 2, paint);
        }
        // A gradient needs at least two colours, so a lone seed is doubled.
        int[] colors = colorSeeds.length > 1 ? colorSeeds : new int[]{colorSeeds[0], colorSeeds[0]};
        paint.setShader(new LinearGradient(track.left, 0, track.right, 0, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(track, barHeight / 2, barHeight / 2, paint);
        paint.setShader(null);
        float x = track.left + track.width() * position / MAX_POSITION;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, radius, radius, paint);
        paint.setColor(getColor());
        canvas.drawCircle(x, radius, radius * 0.75f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float radius = getHeight() / 2f;
        float width = getWidth() - 2 * radius;
        if (width > 0) {
            // The reverse of onDraw's mapping. Out-of-range results are clamped by
            // setColorBarPosition. A view no wider than its height has no track and ignores x.
            setColorBarPosition(Math.round((event.getX() - radius) / width * MAX_POSITION));
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Keeps the parent from taking over the drag once it starts.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return true;
    }
}
