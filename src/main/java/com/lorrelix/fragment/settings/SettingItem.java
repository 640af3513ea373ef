/*
 * Builds one settings row in code: a horizontal, clickable, vertically centred LinearLayout that
 * holds a title TextView and a hidden 8dp red dot. The title is read once in the constructor from
 * android:text, so initView can rebuild the children at any time with the same text. showRedDot
 * and hideRedDot only change the dot's visibility. setRtl flips the layout direction, which moves
 * the title and dot to the other side.
 */
package com.lorrelix.fragment.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


/**
 * One row of the settings list: its title (android:text) and a red dot that marks news.
 */
public class SettingItem extends LinearLayout {

    /**
     * Read once from android:text; it is null when the attribute is absent.
     */
    private final CharSequence title;
    private TextView titleView;
    private View redDot;

    public SettingItem(Context context) {
        this(context, null);
    }

    public SettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // Only android:text is requested, so index 0 is that attribute. The array is recycled
        // right after, so it is not read again.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        title = a.getText(0);
        a.recycle();
        initView();
    }

    /** Builds the row's title and red dot afresh. */
    public void initView() {
        // Old children are cleared first, so calling initView again does not add a second title
        // and dot, and the dot returns to hidden.
        removeAllViews();
        Context context = getContext();
        int pad = dp(16);
        setPadding(pad, 0, pad, 0);
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(0xFF212121);
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        redDot = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFE53935);
        redDot.setBackground(dot);
        redDot.setVisibility(GONE);
        LayoutParams dotParams = new LayoutParams(dp(8), dp(8));
        // A start margin rather than a left margin keeps the gap between the title and the dot
        // under RTL too.
        dotParams.setMarginStart(dp(6));
        addView(redDot, dotParams);
    }

    /** Lays the row out right to left, title on the right. */
    public void setRtl(boolean rtl) {
        setLayoutDirection(rtl ? LAYOUT_DIRECTION_RTL : LAYOUT_DIRECTION_LTR);
    }

    public boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    public void showRedDot() {
        redDot.setVisibility(VISIBLE);
    }

    public void hideRedDot() {
        redDot.setVisibility(GONE);
    }

    private int dp(int value) {
        // Converts dp to pixels at this screen's density; for example, 16dp at density 2.0 is
        // 32px, truncated to an int.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
