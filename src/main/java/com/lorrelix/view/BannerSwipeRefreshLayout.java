/*
 * Decides per gesture whether to intercept: each down records the start point. Once a move is
 * judged sideways, interception is refused for the rest of that gesture.
 */
package com.lorrelix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh over a page with a banner: a drag that goes more sideways than down is left to
 * the banner and never starts a refresh.
 */
public class BannerSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int touchSlop;
    private float startX;
    private float startY;
    /**
     * Set on the first sideways move and cleared on the next down, so a gesture never switches
     * back to vertical.
     */
    private boolean sideways;

    public BannerSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public BannerSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                sideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - startX);
                // With a touch slop of 16 px, a move 20 px across and 5 px down counts as
                // sideways. A move 10 px across does not, whatever its vertical distance.
                if (sideways || (dx > touchSlop && dx > Math.abs(ev.getY() - startY))) {
                    sideways = true;
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
