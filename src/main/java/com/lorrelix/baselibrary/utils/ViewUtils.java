package com.lorrelix.baselibrary.utils;

import android.view.View;
import android.view.ViewTreeObserver;

/** View helpers. */
public class ViewUtils {

    /** Runs the task on the view's thread after the layout pass now pending. */
    public static void post(View view, Runnable task) {
        view.post(task);
    }

    /** Runs the task now if the view is laid out, else once its next layout is done. */
    public static void runWhenLaidOut(View view, Runnable task) {
        if (view.isLaidOut() && !view.isLayoutRequested()) {
            task.run();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                task.run();
            }
        });
    }
}
