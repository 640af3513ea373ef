package com.lorrelix.view.common;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/** An icon of the candidate bar's menu that can be checked (its panel open; drawn activated) or not. */
public class LabelView extends ImageView implements Checkable {
    private boolean checked;

    public LabelView(Context context) {
        super(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Where the icon sits in its parent. */
    public Rect getBounds() {
        return new Rect(getLeft(), getTop(), getRight(), getBottom());
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean value) {
        if (checked != value) {
            checked = value;
            setActivated(value);
        }
    }

    /** The icon's panel is open (the icon is checked). */
    public boolean isOn() {
        return checked;
    }

    /** Marks the icon as its panel's (checked) or not. */
    public void setHighlighted(boolean value) {
        setChecked(value);
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }
}
