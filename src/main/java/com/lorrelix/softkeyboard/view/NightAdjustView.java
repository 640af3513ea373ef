/*
 * Gives a slider plus sun and moon buttons that set the keyboard's night-mode level. bind wires
 * the views taken from the given keyboard view and colors the thumb. It then registers this view
 * as the slider listener before restoring the stored progress, and finally applies the skin tint.
 * Every progress change is saved through ViewHelper, with a flag for any nonzero level, and the
 * keyboard's background skin is reapplied at once. Touch start, touch stop and button taps refresh
 * the night mode, and the reached level is logged when the view leaves the window.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.ViewHelper;
import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.sound.SoundManager;
import com.lorrelix.view.AutoRtlLinearLayout;

public class NightAdjustView extends AutoRtlLinearLayout implements SeekBar.OnSeekBarChangeListener {
    private ImageView sunIcon, moonIcon;
    private SeekBar seekBar;
    /**
     * The bound keyboard view itself, which applyTint passes to the skin.
     */
    private LinearLayout container;

    private LorrelixSoftKeyboard keyboard;
    private Context context;

    public NightAdjustView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public NightAdjustView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void bind(View keyboardView, LorrelixSoftKeyboard keyboard) {
        // The cast requires the keyboard view passed in to be a LinearLayout.
        container = (LinearLayout) keyboardView;
        this.keyboard = keyboard;
        SoundManager.getInstance().registerView(keyboardView);
        seekBar = keyboardView.findViewById(R.id.night_seekbar);
        sunIcon = keyboardView.findViewById(R.id.sun);
        moonIcon = keyboardView.findViewById(R.id.moon);
        // This is the default thumb color. applyTint replaces this filter when the skin defines a
        // text color.
        seekBar.getThumb().setColorFilter(Color.parseColor("#2f82ed"), PorterDuff.Mode.SRC_ATOP);
        // The listener is attached before the stored progress is restored. If that value differs
        // from the bar's current progress, onProgressChanged fires, saves it again and reapplies
        // the background.
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setProgress(ViewHelper.getNightProgress());
        applyTint();
        sunIcon.setOnClickListener(this::onSunClick);
        moonIcon.setOnClickListener(this::onMoonClick);
    }

    @Override
    protected void onDetachedFromWindow() {
        //onDetached transparency record
        new EventTracker(BaseApp.appContext).event("NightMode").param("alpha", "" + ViewHelper.getNightProgress()).track();
        super.onDetachedFromWindow();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        float candidate = getResources().getDimension(R.dimen.candidate_height);
        Drawable d = getBackground();
        if (d != null) {
            // With candidate 40 and container height 300 the background spans y from -40 to 260.
            // keyboard must be bound before any draw that has a background.
            int extraHeight = (int) (keyboard.getContainerHeight() - candidate);
            d.setBounds(0, (int) (-candidate), getWidth(), extraHeight);
            d.draw(canvas);
        }
        super.onDraw(canvas);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // save transparency settings
        PrefsUtils.putBoolean(BaseApp.appContext, "IS_CURRENT_NIGHT_MODE_V1", i != 0);
        ViewHelper.saveNightProgress(BaseApp.appContext, i);
        keyboard.applyBackgroundSkin();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        ViewHelper.refreshNightMode();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        ViewHelper.refreshNightMode();
    }

    private void applyTint() {
        try {
            // Skin errors are only printed, which leaves the default thumb color and untinted
            // icons. When the skin has no text color (0), nothing beyond applySkin happens.
            SkinManager.applySkin(container, false);

            int textColor = SkinManager.getColor("color_mini_setting_text", 0);
            if (textColor != 0) {
                SkinManager.tintImage(sunIcon, textColor);
                SkinManager.tintImage(moonIcon, textColor);

                seekBar.getThumb().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
                // The progress drawable is rebuilt layer by layer: the background layer is kept,
                // secondaryProgress becomes light gray, progress takes the text color, and layers
                // with other ids are copied unchanged.
                Drawable originalDrawable = seekBar.getProgressDrawable();
                // Progress drawables of any other type are left as they are.
                if (originalDrawable instanceof LayerDrawable) {
                    LayerDrawable layerDrawable = (LayerDrawable) originalDrawable;
                    int layerCount = layerDrawable.getNumberOfLayers();
                    Drawable[] layers = new Drawable[layerCount];
                    for (int i = 0; i < layerCount; i++) {
                        Drawable layer = layerDrawable.getDrawable(i);
                        int id = layerDrawable.getId(i);
                        switch (id) {
                            case android.R.id.background:
                                break;
                            case android.R.id.secondaryProgress:
                                layer = SkinManager.tintDrawable(layer, Color.LTGRAY);
                                break;
                            case android.R.id.progress:
                                layer = SkinManager.tintDrawable(layer, textColor);
                                break;
                        }
                        layers[i] = layer;
                    }

                    LayerDrawable newDrawable = new LayerDrawable(layers);
                    for (int i = 0; i < layerCount; i++) {
                        // ProgressBar finds the progress and secondaryProgress layers by these ids
                        // to set their levels. Without the copied ids, the level would go to the
                        // whole rebuilt drawable.
                        newDrawable.setId(i, layerDrawable.getId(i));
                        // The per-layer gravity, size and inset setters exist only from API 23,
                        // and this check copies them from API 23 on.
                        if (Build.VERSION.SDK_INT >= 23) {
                            newDrawable.setLayerGravity(i, layerDrawable.getLayerGravity(i));
                            newDrawable.setLayerWidth(i, layerDrawable.getLayerWidth(i));
                            newDrawable.setLayerHeight(i, layerDrawable.getLayerHeight(i));
                            newDrawable.setLayerInsetLeft(i, layerDrawable.getLayerInsetLeft(i));
                            newDrawable.setLayerInsetRight(i, layerDrawable.getLayerInsetRight(i));
                            newDrawable.setLayerInsetTop(i, layerDrawable.getLayerInsetTop(i));
                            newDrawable.setLayerInsetBottom(i, layerDrawable.getLayerInsetBottom(i));
                            newDrawable.setLayerInsetStart(i, layerDrawable.getLayerInsetStart(i));
                            newDrawable.setLayerInsetEnd(i, layerDrawable.getLayerInsetEnd(i));
                        }
                    }
                    seekBar.setProgressDrawable(newDrawable);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void onSunClick(View sunIcon) {
        // Steps down to the next lower multiple of 25, with 0 as the floor: 60 goes to 50, 50 to
        // 25, 25 to 0, and 0 stays 0. Anything above 75, such as 100, goes to 75.
        int point = seekBar.getProgress();
        int targetPoint = 0;
        if (point <= 25) {
            targetPoint = 0;
        } else if (point <= 50) {
            targetPoint = 25;
        } else if (point <= 75) {
            targetPoint = 50;
        } else {
            targetPoint = 75;
        }
        // setProgress fires onProgressChanged only when the value actually changes, which saves it
        // and reapplies the background. refreshNightMode follows either way.
        seekBar.setProgress(targetPoint);
        ViewHelper.refreshNightMode();
    }

    private void onMoonClick(View moonIcon) {
        // Steps up to the next higher multiple of 25, topping out at 100: 0 goes to 25, 60 to 75,
        // 75 to 100, and 100 stays 100.
        int point = seekBar.getProgress();
        int targetPoint = 0;
        if (point >= 75) {
            targetPoint = 100;
        } else if (point >= 50) {
            targetPoint = 75;
        } else if (point >= 25) {
            targetPoint = 50;
        } else {
            targetPoint = 25;
        }
        seekBar.setProgress(targetPoint);
        ViewHelper.refreshNightMode();
    }
}
