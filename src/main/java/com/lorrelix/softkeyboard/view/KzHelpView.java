/*
 * A mini-settings panel inside the soft keyboard with an on/off radio pair and a return button.
 * bind finds the controls in the keyboard view, checks the radio matching the stored IS_KZ_HELP
 * preference (default on), wires the clicks and applies skin colors. Clicks only toggle the
 * radios. The choice is saved, pushed to the keyboard through setLatinKeyVisible and tracked only
 * when the view is detached from its window. onDraw stretches the background over the keyboard
 * container height before drawing the children.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.CompoundButtonCompat;

import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;

public class KzHelpView extends FrameLayout {

    private RadioButton onRadio;
    private RadioButton offRadio;
    private ImageView returnButton;

    private LorrelixSoftKeyboard keyboard;
    private Context context;

    public KzHelpView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public KzHelpView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Recolors the label, tints the return icon and tints both radio buttons only when the skin
     * gives a nonzero color. It uses fields set by bind, which is why bind calls it last.
     * Exceptions are printed, not thrown.
     */
    private void applyTextColor() {
        try {
            SkinManager.applyBackground(this, false);
            int color = SkinManager.getColor("color_mini_setting_text", 0);
            if (color != 0) {
                TextView tv1 = (TextView) findViewById(R.id.kz_help_text);
                tv1.setTextColor(color);
                SkinManager.tintImage(returnButton, color);
                CompoundButtonCompat.setButtonTintList(onRadio, ColorStateList.valueOf(color));
                CompoundButtonCompat.setButtonTintList(offRadio, ColorStateList.valueOf(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before the view is drawn or detached, because onDraw and onDetachedFromWindow read
     * the keyboard and radio fields set here.
     */
    public void bind(View keyboardView, LorrelixSoftKeyboard keyboard) {
        this.keyboard = keyboard;
        returnButton = keyboardView.findViewById(R.id.kz_help_return);

        offRadio = keyboardView.findViewById(R.id.kz_off_radio);
        onRadio = keyboardView.findViewById(R.id.kz_on_radio);

        // The preference defaults to true, so the on radio starts checked when the setting was
        // never saved.
        if (PrefsUtils.getBoolean(BaseApp.appContext, "IS_KZ_HELP", true)) {
            onRadio.setChecked(true);
            offRadio.setChecked(false);
        } else {
            onRadio.setChecked(false);
            offRadio.setChecked(true);
        }

        // The return button saves nothing itself; the radio choice is persisted later in
        // onDetachedFromWindow.
        returnButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keyboard.onKeyboardIdle();
                keyboard.hideMiniSettings();
            }
        });

        // Each click sets both radios explicitly, so exactly one stays checked without relying on
        // a radio group.
        onRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                offRadio.setChecked(false);
                onRadio.setChecked(true);

            }
        });

        offRadio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadio.setChecked(false);
                offRadio.setChecked(true);
            }
        });
        applyTextColor();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Skips saving when bind never ran. Otherwise any state where the on radio is unchecked is
        // saved as false, and the keyboard and the tracking event receive the same value.
        if (keyboard != null && onRadio != null) {
            if (onRadio.isChecked()) {
                PrefsUtils.putBoolean(BaseApp.appContext, "IS_KZ_HELP", true);
                keyboard.setLatinKeyVisible(true);
                new EventTracker(BaseApp.appContext).setCategory("kzHelp")
                        .put("action", "打开哈萨克拉丁帮助")
                        .report();
            } else {
                PrefsUtils.putBoolean(BaseApp.appContext, "IS_KZ_HELP", false);
                keyboard.setLatinKeyVisible(false);
                new EventTracker(BaseApp.appContext).setCategory("kzHelp")
                        .put("action", "关闭哈萨克拉丁帮助")
                        .report();
            }
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bounds span from -candidateHeight to containerHeight - candidateHeight, so the
        // background has the container's height but starts one candidate bar above this view. For
        // example, 40 px and 300 px give -40 to 260. keyboard must be bound whenever a background
        // is set.
        float candidateHeight = getResources().getDimension(R.dimen.candidate_height);
        Drawable bg = this.getBackground();
        if (bg != null) {
            bg.setBounds(0, (int) -candidateHeight, getWidth(),
                    (int) (keyboard.getContainerHeight() - candidateHeight));
            bg.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
