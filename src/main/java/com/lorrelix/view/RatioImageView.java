/*
 * Sizes an image view from its width alone, deriving the height from a stored ratio; changing the
 * ratio asks for a new layout pass.
 */
package com.lorrelix.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image view whose height follows its width by aspectRatio (width / height). */
public class RatioImageView extends AppCompatImageView {
    private float aspectRatio = 1f;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public float getAspectRatio() { return aspectRatio; }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width spec's size is used whatever its mode: width 300 and ratio 1.5 give height
        // 200. A ratio or width of zero or less falls back to normal measuring, which also avoids
        // dividing by zero.
        if (aspectRatio > 0 && width > 0) {
            setMeasuredDimension(width, (int) (width / aspectRatio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
