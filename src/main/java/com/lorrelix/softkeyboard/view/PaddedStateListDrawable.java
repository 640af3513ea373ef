/*
 * A state list drawable that shrinks the bounds it is given by fixed padding on each side, so the
 * current state's image draws inset. For bounds 0,0,100,50 with paddings 4,2,4,2, it passes on
 * 4,2,96,48.
 */
package com.lorrelix.softkeyboard.view;

import android.graphics.drawable.StateListDrawable;

public class PaddedStateListDrawable extends StateListDrawable {

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    public PaddedStateListDrawable(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        this.paddingLeft = paddingLeft;
        this.paddingTop = paddingTop;
        this.paddingRight = paddingRight;
        this.paddingBottom = paddingBottom;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left + paddingLeft, top + paddingTop, right - paddingRight, bottom - paddingBottom);
    }
}
