package com.lorrelix.baseapp;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Plays the animated background of the keyboard view it is attached to while the keyboard window
 * is shown, and stops it while hidden.
 */
public class ComposingSession {
    private View view;
    private boolean windowShown;

    /**
     * Attaches to the keyboard view. With playNow the animation starts at once; otherwise with the
     * window. A non-null background replaces the view's own.
     */
    public void attach(View view, boolean playNow, Drawable background) {
        this.view = view;
        if (view != null && background != null) {
            view.setBackground(background);
        }
        if (playNow || windowShown) {
            play(true);
        }
    }

    public void onCreateInputView() {
        play(false);
    }

    public void onWindowShown() {
        windowShown = true;
        play(true);
    }

    public void onWindowHidden() {
        windowShown = false;
        play(false);
    }

    private void play(boolean start) {
        Drawable background = view == null ? null : view.getBackground();
        if (background instanceof Animatable) {
            if (start) {
                ((Animatable) background).start();
            } else {
                ((Animatable) background).stop();
            }
        }
    }
}
