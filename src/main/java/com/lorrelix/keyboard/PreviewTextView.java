/*
 * Renders a text view whose text, and optionally a row of three small dots, are drawn through a
 * color filter from ViewHelper. Each constructor calls init to load the dot sizes and offsets.
 * setHasDot chooses whether onDraw adds the dots, which are painted in the current text color
 * after the text.
 */
package com.lorrelix.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.lorrelix.baselibrary.utils.ViewHelper;
import com.lorrelix.baselibrary.utils.DimenUtils;

public class PreviewTextView extends AppCompatTextView {
    private Paint paint;
    private float dotRadius, dotSpacing, startOffset, topOffset;
    private boolean hasDot;

    public PreviewTextView(Context context) {
        super(context);
        init();
    }

    /**
     * Runs from every constructor, so the dot dimensions are set before any draw.
     */
    private void init() {
        paint = new Paint();
        dotRadius = DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_1);
        startOffset = DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_12);
        topOffset = DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_18);
        // Using the radius as the spacing leaves a gap of one radius between neighbouring dots.
        dotSpacing = dotRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The filter goes on the text paint before super draws, so the text itself is tinted too.
        getPaint().setColorFilter(ViewHelper.getColorFilter());
        super.onDraw(canvas);
        if (hasDot) {
            // Three dots in a row, offset from the view's center
            paint.setColorFilter(ViewHelper.getColorFilter());
            paint.setColor(getCurrentTextColor());
            int width = getWidth();
            int height = getHeight();
            canvas.drawCircle(width / 2.0f + startOffset,
                    height / 2.0f + topOffset,
                    dotRadius, paint);
            // Each center steps by dotSpacing + 2 * dotRadius, so with a radius of 1 the centers
            // sit at startOffset, +3 and +6.
            canvas.drawCircle(width / 2.0f + startOffset + dotSpacing + dotRadius * 2,
                    height / 2.0f + topOffset,
                    dotRadius, paint);
            canvas.drawCircle(width / 2.0f + startOffset + dotSpacing * 2 + dotRadius * 4,
                    height / 2.0f + topOffset,
                    dotRadius, paint);
        }
    }

    public void setHasDot(boolean hasDot) {
        this.hasDot = hasDot;
    }

    public PreviewTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PreviewTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
}
