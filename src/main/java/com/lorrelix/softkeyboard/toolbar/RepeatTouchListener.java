/*
 * Drives press-and-hold repeating for a key. Touch down marks the view pressed and fires onPress
 * and one onRepeat at once, then a main-thread Runnable calls onRepeat again, first after
 * initialDelay and then every interval. Lifting or cancelling clears touched and removes the
 * pending Runnable, which ends the loop.
 */
package com.lorrelix.softkeyboard.toolbar;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of a key that repeats while held: onPress and one onRepeat on touch down, then
 * onRepeat every interval after the initial delay, until the finger lifts.
 */
public abstract class RepeatTouchListener implements View.OnTouchListener {
    private final long initialDelay;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Non-null only between down and up or cancel; the Runnable keeps rescheduling itself only
     * while this is set.
     */
    private View touched;
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (touched != null) {
                onRepeat(touched);
                handler.postDelayed(this, interval);
            }
        }
    };

    public RepeatTouchListener(long initialDelay, long interval) {
        this.initialDelay = initialDelay;
        this.interval = interval;
    }

    public abstract void onPress();

    public abstract void onRepeat(View view);

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = view;
                view.setPressed(true);
                onPress();
                onRepeat(view);
                // With initialDelay 400 and interval 50, the second onRepeat comes 400 ms after
                // down, then at 450, 500 and so on.
                handler.postDelayed(repeat, initialDelay);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = null;
                view.setPressed(false);
                handler.removeCallbacks(repeat);
                return true;
            default:
                // Moves are consumed as well; sliding off the key does not stop the repeat, only
                // up or cancel does.
                return true;
        }
    }
}
