/*
 * Text view that paints an optional background drawable behind its text before the normal text
 * drawing. The drawable is right-aligned and as wide as the text plus horizontal padding.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ResultCommaTextView extends CommaTextView {
    private Drawable background;

    public ResultCommaTextView(@NonNull Context context) {
        super(context);
    }

    public ResultCommaTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ResultCommaTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void drawBackground(Canvas canvas) {
        Paint paint = getPaint();
        CharSequence text = getText();
        if (TextUtils.isEmpty(text)){
            return;
        }
        // The whole text is measured as one line. For example, view width 300, text width 80 and
        // padding 10 plus 10 give bounds from 200 to 300 at full height.
        int width = (int) paint.measureText(text.toString());
        int paddingH = getPaddingLeft() + getPaddingRight();
        width += paddingH;
        int w = getWidth();
        int h = getHeight();
        if (background == null) {
            return;
        }
        background.setBounds(w - width, 0, w, h);
        background.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBackground(canvas);
        super.onDraw(canvas);
    }

    /**
     * Only stores the drawable. Nothing is redrawn until the next draw pass.
     */
    public void setBkg(Drawable background) {
        this.background = background;
    }
}
