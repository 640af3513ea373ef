package com.lorrelix.keyboard.led;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/** Lays the light effect's view over the keyboard; its ripples stop when the keyboard hides or memory is freed. */
public class LedManager {
    public static final LedManager INSTANCE = new LedManager();
    private View ledView;

    /** Takes the current skin's effect. */
    public void init() {
        LedController.instance.reset();
    }

    public void attach(ViewGroup container) {
        LedController.instance.reset();
        if (ledView != null && ledView.getParent() instanceof ViewGroup) {
            ((ViewGroup) ledView.getParent()).removeView(ledView);
        }
        ledView = new LedView(container.getContext());
        container.addView(ledView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        LedController.instance.setView(ledView);
    }

    /** Drops the running ripples; the layer stays over the keys for the keyboard's next show. */
    public void stop() {
        LedController.instance.reset();
    }

    private static class LedView extends View {
        LedView(Context context) {
            super(context);
            setClickable(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            LedController.instance.draw(canvas);
        }
    }
}
