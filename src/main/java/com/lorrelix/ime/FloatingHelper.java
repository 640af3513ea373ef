/*
 * Keeps the floating keyboard's controls in static state shared by every caller: one main-thread
 * handler, the registered control views and the alpha seek bar. The drag and scale listeners pause
 * the auto-hide on touch down and post it again on any other touch action, so the controls go
 * transparent 3 s after the finger lifts. setControlViews and setAlphaSeekBar must be called
 * first, since showing and hiding act only on what they registered.
 */
package com.lorrelix.ime;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Controls of the floating keyboard: the first-use guide, dragging the keyboard by its handle,
 * the seven scale handles (1 top-left, 2 top-right, 3 bottom-left, 4 bottom-right, 5 top, 6 left,
 * 7 right) and the auto-hide of the controls 3 s after the last touch.
 */
public class FloatingHelper {
    /**
     * Smallest width in pixels that a scale drag leaves the keyboard, and the smallest height for
     * the top handle.
     */
    private static final int MIN_SIZE = 200;
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static final List<View> controlViews = new ArrayList<>();
    private static SeekBar alphaSeekBar;
    private static boolean autoHideEnabled;
    /**
     * The flag is checked when the hide runs, not when it is posted, so a hide queued before
     * auto-hide was switched off does nothing.
     */
    private static final Runnable AUTO_HIDE = () -> {
        if (autoHideEnabled) {
            setControlsVisible(false);
        }
    };

    public static void showGuide(ImageView guide) {
        guide.setVisibility(View.VISIBLE);
    }

    public static void hideGuide(ImageView guide) {
        guide.setVisibility(View.GONE);
    }

    public static void setControlViews(List<View> views) {
        controlViews.clear();
        controlViews.addAll(views);
    }

    public static void setAlphaSeekBar(SeekBar seekBar) {
        alphaSeekBar = seekBar;
    }

    /**
     * Shows the controls at once but posts no hide; the countdown starts at the next
     * resumeAutoHide.
     */
    public static void setAutoHideEnabled(boolean enabled) {
        autoHideEnabled = enabled;
        setControlsVisible(true);
    }

    /** Shows the controls and stops the pending hide; with keepSeekBar the alpha bar stays too. */
    public static void pauseAutoHide(View container, boolean keepSeekBar) {
        HANDLER.removeCallbacks(AUTO_HIDE);
        container.removeCallbacks(AUTO_HIDE);
        setControlsVisible(true);
        if (!keepSeekBar && alphaSeekBar != null) {
            alphaSeekBar.setAlpha(1f);
        }
    }

    /**
     * Any pending hide is dropped before posting, so each lift restarts the 3 s wait instead of
     * stacking hides.
     */
    public static void resumeAutoHide(View container) {
        HANDLER.removeCallbacks(AUTO_HIDE);
        HANDLER.postDelayed(AUTO_HIDE, 3000);
    }

    public static void stopAutoHide() {
        autoHideEnabled = false;
        HANDLER.removeCallbacks(AUTO_HIDE);
        setControlsVisible(true);
    }

    /**
     * Controls go transparent rather than gone, so they keep their layout space; hiding also takes
     * the seek bar out of the layout, and showing leaves its visibility as it is.
     */
    private static void setControlsVisible(boolean visible) {
        float alpha = visible ? 1f : 0f;
        for (View view : controlViews) {
            if (view != null) {
                view.setAlpha(alpha);
            }
        }
        if (!visible && alphaSeekBar != null) {
            alphaSeekBar.setVisibility(View.GONE);
        }
    }

    /** Dragging the handle moves the keyboard inside the window content. */
    public static void setupDragHandle(ViewGroup content, View handle, View container) {
        // Previous raw position for this listener, so each move applies only the step since the
        // last event; screen coordinates are used because the handle moves with the container.
        final float[] last = new float[2];
        handle.setOnTouchListener((v, event) -> {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    last[0] = event.getRawX();
                    last[1] = event.getRawY();
                    pauseAutoHide(container, false);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (event.getRawX() - last[0]);
                    int dy = (int) (event.getRawY() - last[1]);
                    last[0] = event.getRawX();
                    last[1] = event.getRawY();
                    // Keeps the keyboard inside content: with content 1080 wide and container 800,
                    // maxLeft is 280, so a leftMargin of 250 moved by 50 stops at 280; the floor
                    // of 0 covers a container larger than content.
                    int maxLeft = Math.max(0, content.getWidth() - container.getWidth());
                    int maxBottom = Math.max(0, content.getHeight() - container.getHeight());
                    lp.leftMargin = Math.max(0, Math.min(maxLeft, lp.leftMargin + dx));
                    // The keyboard is placed by its bottom margin while screen y grows downward,
                    // so moving the finger down (dy > 0) shrinks the margin.
                    lp.bottomMargin = Math.max(0, Math.min(maxBottom, lp.bottomMargin - dy));
                    container.setLayoutParams(lp);
                    return true;
                default:
                    resumeAutoHide(container);
                    return true;
            }
        });
    }

    /** Dragging a scale handle resizes the keyboard from that side or corner. */
    public static void setupScaleHandle(Context context, ViewGroup content, View handle, View container, int which) {
        final float[] last = new float[2];
        handle.setOnTouchListener((v, event) -> {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    last[0] = event.getRawX();
                    last[1] = event.getRawY();
                    // MATCH_PARENT and WRAP_CONTENT are negative widths, so the measured width
                    // replaces them before the move arithmetic uses lp.width.
                    if (lp.width <= 0) {
                        lp.width = container.getWidth();
                    }
                    pauseAutoHide(container, false);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    int dx = (int) (event.getRawX() - last[0]);
                    int dy = (int) (event.getRawY() - last[1]);
                    last[0] = event.getRawX();
                    last[1] = event.getRawY();
                    boolean left = which == 1 || which == 3 || which == 6;
                    boolean right = which == 2 || which == 4 || which == 7;
                    if (left) {
                        // The right edge (leftMargin + width) stays put: the width grows by -dx,
                        // capped so the left edge cannot pass 0 and floored at MIN_SIZE. With
                        // leftMargin 100 and width 600, dx -150 gives width 700 and margin 0; dx
                        // 500 gives width 200 and margin 500.
                        int width = Math.max(MIN_SIZE, Math.min(lp.leftMargin + lp.width, lp.width - dx));
                        lp.leftMargin = Math.max(0, lp.leftMargin + lp.width - width);
                        lp.width = width;
                    } else if (right) {
                        // The left edge stays put and the width is capped at the room left up to
                        // the content's right side.
                        lp.width = Math.max(MIN_SIZE, Math.min(content.getWidth() - lp.leftMargin, lp.width + dx));
                    }
                    // Bottom corners move the keyboard's bottom edge through its margin, not its
                    // height; the top handle changes the height only when that height is a fixed
                    // size.
                    if (which == 3 || which == 4) {
                        lp.bottomMargin = Math.max(0, lp.bottomMargin - dy);
                    } else if (which == 5 && lp.height > 0) {
                        lp.height = Math.max(MIN_SIZE, lp.height - dy);
                    }
                    container.setLayoutParams(lp);
                    return true;
                default:
                    resumeAutoHide(container);
                    return true;
            }
        });
    }

    /** The floating window was hidden: the controls show again at the next show. */
    public void onWindowHidden() {
        stopAutoHide();
    }
}
