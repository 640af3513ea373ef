package com.lorrelix.customskin;

import android.view.View;
import android.view.ViewGroup;

import effect.EffectView;

/**
 * The key-touch effect of the skin being edited, over its preview: an effect folder is loaded into
 * an EffectView laid on the preview, which plays where keys are touched.
 */
public class CustomParticleManager {
    private EffectView effectView;
    private boolean enabled = true;

    public void load(String path, View preview) {
        if (effectView == null) {
            effectView = new EffectView(preview.getContext());
            ViewGroup host = preview instanceof ViewGroup ? (ViewGroup) preview : (ViewGroup) preview.getParent();
            host.addView(effectView.getView());
        }
        effectView.setEffectPath(path);
        setEnabled(enabled);
    }

    /** The effect plays only where keys are touched, so it shows once a key is touched. */
    public boolean needsTouch() {
        return effectView != null && effectView.hasEffect() && !effectView.isPlaying();
    }

    /** The effect layer must be placed over the preview keyboard. */
    public boolean needsOrigin() {
        return effectView != null && effectView.followsKeyboard();
    }

    public void setOrigin(int x, int y) {
        effectView.moveTo(x, y, 2);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (effectView == null) {
            return;
        }
        effectView.getView().setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (enabled) {
            effectView.onResume();
        } else {
            effectView.onPause();
        }
    }

    public void pause() {
        if (effectView != null) {
            effectView.onPause();
        }
    }

    public void resume() {
        if (effectView != null && enabled) {
            effectView.onResume();
        }
    }

    public void release() {
        if (effectView != null) {
            effectView.onDestroy();
            effectView = null;
        }
    }
}
