/*
 * Hides the soft keyboard when a touch goes down outside every listed input view; an activity
 * passes its touch events and input views to handleTouchEvent.
 */
package com.lorrelix.baselibrary.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * Screens with text fields: a touch that goes down outside all of them hides the soft keyboard.
 */
public class BackgroundTask {

    public static void handleTouchEvent(Activity activity, MotionEvent event, List<View> inputViews) {
        // Only the down of a gesture counts, so moves and lifts never hide the keyboard; a null
        // list does nothing.
        if (event.getAction() != MotionEvent.ACTION_DOWN || inputViews == null) {
            return;
        }
        Rect bounds = new Rect();
        for (View view : inputViews) {
            // Raw coordinates are relative to the screen, as the global visible rectangle is; null
            // or hidden views are skipped.
            if (view != null && view.isShown() && view.getGlobalVisibleRect(bounds)
                    && bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                return;
            }
        }
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
