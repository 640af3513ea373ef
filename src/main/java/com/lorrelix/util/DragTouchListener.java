/*
 * Turns raw touch events into drag callbacks that subclasses override. A down event records the
 * start point and calls onDragStart. Each move reports the total offset from that point and the
 * change since the previous move through onDrag. Up or cancel calls onDragEnd and then clears all
 * state.
 */
package com.lorrelix.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports drag start, movement and end.
 */

public class DragTouchListener implements View.OnTouchListener {
    private float downX;
    private float downY;
    /**
     * Total offset from the down point as of the last move, in raw screen coordinates.
     */
    private float lastX;
    private float lastY;
    private float deltaX;
    private float deltaY;

    private final void reset() {
        downX = 0;
        downY = 0;
        lastX = 0;
        lastY = 0;
        deltaX = 0;
        deltaY = 0;
    }

    public void onDragStart() {

    }

    public void onDrag(float translationX, float translationY, float deltaX, float deltaY) {

    }

    public void onDragEnd() {

    }

    @Override
    public boolean onTouch(@androidx.annotation.NonNull View v, @androidx.annotation.NonNull MotionEvent event) {
        if (v == null || event == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                reset();
                downX = event.getRawX();
                downY = event.getRawY();
                onDragStart();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The delta is the new total offset minus the previous one; e.g. down at x=100,
                // then moves to 130 and 145, give totals of 30 and 45 and deltas of 30 and 15.
                deltaX = event.getRawX() - downX - lastX;
                deltaY = event.getRawY() - downY - lastY;
                lastX = event.getRawX() - downX;
                lastY = event.getRawY() - downY;
                onDrag(lastX, lastY, deltaX, deltaY);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                onDragEnd();
                reset();
                break;
            }
        }
        // Consuming every event, including unhandled actions, keeps the later move and up events
        // coming to this listener.
        return true;
    }
}
