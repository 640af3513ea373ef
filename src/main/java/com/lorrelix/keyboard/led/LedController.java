/*
 * One shared controller holds the touch ripples as two parallel lists of positions and start
 * times. reset() reloads the skin's effect and clears them, onTouch() adds one, and draw(), run
 * from the attached view's onDraw, paints and prunes them, asking for another frame while any
 * remain.
 */
package com.lorrelix.keyboard.led;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

import com.lorrelix.softkeyboard.skin.EffectInfo;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The skin's light effect: each key touch starts a ripple of the effect's colours that grows and
 * fades over the effect's life. Skins without an effect draw nothing.
 */
public class LedController {
    public static final LedController instance = new LedController();
    /**
     * Index i in both lists is the same ripple, so entries are always added and removed in pairs.
     */
    private final List<float[]> ripples = new ArrayList<>();
    private final List<Long> starts = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private EffectInfo effect;
    private View view;

    void setView(View view) {
        this.view = view;
        reset();
    }

    /** Reads the current skin's effect again and drops the running ripples. */
    public void reset() {
        Skin skin = SkinManager.getCurrentSkin();
        effect = skin == null ? null : skin.getEffectInfo();
        ripples.clear();
        starts.clear();
        if (view != null) {
            view.invalidate();
        }
    }

    public void onTouch(float x, float y) {
        // RadialGradient needs at least two colours, so touches without them start nothing.
        if (effect == null || view == null || effect.colors == null || effect.colors.length < 2) {
            return;
        }
        ripples.add(new float[]{x, y});
        starts.add(SystemClock.uptimeMillis());
        view.invalidate();
    }

    void draw(Canvas canvas) {
        if (effect == null || ripples.isEmpty()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // With no values in the effect, the life is 600 ms and the radius a quarter of the board's
        // larger side: a 1080 by 800 board gives 270.
        int life = effect.maxLife > 0 ? effect.maxLife : 600;
        float maxRadius = effect.radius > 0 ? effect.radius : Math.max(LedBoardHelper.INSTANCE.getWidth(), LedBoardHelper.INSTANCE.getHeight()) / 4f;
        // Walking backwards lets expired entries be removed without shifting the indices still to
        // visit.
        for (int i = ripples.size() - 1; i >= 0; i--) {
            float[] ripple = ripples.get(i);
            // 300 ms into a 600 ms life gives 0.5: half the radius, alpha 127.
            float progress = (now - starts.get(i)) / (float) life;
            if (progress >= 1f || maxRadius <= 0) {
                ripples.remove(i);
                starts.remove(i);
                continue;
            }
            // The gradient needs a positive radius, so it never starts below 1.
            float radius = Math.max(1f, maxRadius * progress);
            paint.setShader(new RadialGradient(ripple[0], ripple[1], radius, effect.colors, effect.positions, Shader.TileMode.CLAMP));
            paint.setAlpha((int) (255 * (1f - progress)));
            canvas.drawCircle(ripple[0], ripple[1], radius, paint);
        }
        if (!ripples.isEmpty()) {
            view.postInvalidateOnAnimation();
        }
    }
}
