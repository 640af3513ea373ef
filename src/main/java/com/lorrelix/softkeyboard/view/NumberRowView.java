/*
 * Settings panel for the number row. A switch turns the row on or off, two radio buttons choose
 * between the num_row_arabic and num_row_123 digit styles with a preview image, and a back button
 * closes the panel. bind wires the views from the given keyboard view, snapshots the stored switch
 * state and digit choice, and applies the skin. A radio change writes the digit choice to
 * ArabicNumSettings at once, but the switch state is only stored in onDetachedFromWindow. That
 * method compares both snapshots with the current values to decide which keyboard refresh to
 * request.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.CompoundButtonCompat;

import com.lorrelix.api.model.NumberRowDetachedEvent;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.common.util.ColorUtils;
import com.lorrelix.hand.HandWriteConfig;
import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.sound.SoundManager;

import org.greenrobot.eventbus.EventBus;

public class NumberRowView extends FrameLayout {
    private LorrelixSoftKeyboard keyboard;
    private ImageView backButton;
    private CheckBox checkBox;
    private SwitchCompat switchView;
    private FrameLayout container;
    private ImageView imageView;
    private TextView titleView;
    /**
     * Switch state at bind time. onDetachedFromWindow saves and applies the switch only when it
     * differs from this value.
     */
    private boolean wasEnabled;
    /**
     * Digit choice at bind time. It is read after the radios are initialized, so any write made by
     * the listener during that step is already included.
     */
    private boolean initialArabic;

    private Context context;

    public NumberRowView(Context context) {
        super(context);
        this.context = context;
    }

    public NumberRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void bind(View keyboardView, LorrelixSoftKeyboard keyboard) {
        this.keyboard = keyboard;
        SoundManager.getInstance().registerView(keyboardView);
        switchView = keyboardView.findViewById(R.id.number_row_switch);
        backButton = keyboardView.findViewById(R.id.number_row_back);
        checkBox = keyboardView.findViewById(R.id.number_row_checkbox);
        titleView = keyboardView.findViewById(com.yy.yyeva.R.id.title);
        imageView = keyboardView.findViewById(R.id.image_show);
        // Black is the default preview tint. applyTheme re-tints the image with the skin text
        // color when there is one.
        SkinManager.tintImage(imageView, Color.BLACK);

        RadioButton rbleft = keyboardView.findViewById(R.id.num_row_arabic);
        RadioButton rbRight = keyboardView.findViewById(R.id.num_row_123);
        RadioGroup rg = keyboardView.findViewById(R.id.num_row_rg);
        rbleft.setClickable(true);
        rbRight.setClickable(true);
        // Registered before the stored choice is checked below, so that first check can fire the
        // listener, which rewrites the same setting and logs an event. On the first bind textColor
        // is still 0 at this point, because applyTheme runs at the end of bind.
        rg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.num_row_arabic) {
                imageView.setImageResource(R.drawable.num_row_ar);
                if (textColor != 0) {
                    SkinManager.tintImage(imageView, textColor);
                }
                ArabicNumSettings.getInstance().setArabicNum(true);
                new EventTracker(BaseApp.appContext).event("numberRow")
                        .param("action", "切换阿拉伯数字").track();
            } else if (checkedId == R.id.num_row_123) {
                imageView.setImageResource(R.drawable.num_row_123);
                if (textColor != 0) {
                    SkinManager.tintImage(imageView, textColor);
                }
                ArabicNumSettings.getInstance().setArabicNum(false);
                new EventTracker(BaseApp.appContext).event("numberRow")
                        .param("action", "切换普通数字").track();
            }
        });
        if (ArabicNumSettings.getInstance().isArabicNum()){
            rbleft.setChecked(true);
        }else {
            rbRight.setChecked(true);
        }


        // Defaults to false, so the switch starts off when nothing is stored.
        wasEnabled = PrefsUtils.getBoolean(context, "IS_NUMBER_ROW", false);

        initialArabic = ArabicNumSettings.getInstance().isArabicNum();

        switchView.setVisibility(VISIBLE);
        // Only the switch serves as the toggle. The checkbox is hidden and its state is never
        // read.
        checkBox.setVisibility(GONE);
        switchView.setChecked(wasEnabled);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance().playSound(v);
                // This only asks the keyboard to remove the panel. Saving the switch is left to
                // onDetachedFromWindow.
                NumberRowView.this.keyboard.removeNumberRow();
                NumberRowView.this.keyboard.resetLanguageState();
            }
        });
        applyTheme();
    }

    /**
     * Skin text color, or 0 when the skin has none. Both the radio listener and applyTheme tint
     * only when it is nonzero.
     */
    private int textColor;
    private int iconTint;

    private void applyTheme() {
        try {
            SkinManager.applySkin(this, false);
            textColor = SkinManager.getColor("color_mini_setting_text", 0);
            iconTint = SkinManager.getColor("color_mini_icon_tint", 0);
            // Computed before the zero check, but only used when textColor is nonzero.
            int textColorAlpha = ColorUtils.withAlpha(textColor, 153f);
            if (textColor != 0) {
                SkinManager.tintImage(backButton, textColor);
                titleView.setTextColor(textColor);
                // These are found under this view rather than under keyboardView, so the radios
                // must be descendants of this view.
                RadioButton rbleft = findViewById(R.id.num_row_arabic);
                RadioButton rbRight = findViewById(R.id.num_row_123);
                rbleft.setTextColor(textColor);
                rbRight.setTextColor(textColor);
                CompoundButtonCompat.setButtonTintList(rbleft, ColorStateList.valueOf(textColor));
                CompoundButtonCompat.setButtonTintList(rbRight, ColorStateList.valueOf(textColor));
                // ColorStateList matches entries in order, so the checked entry must come before
                // the empty catch-all set. Checked gets the full text color and unchecked gets a
                // reduced-alpha copy.
                switchView.setThumbTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}}, new int[]{textColor, ColorUtils.withAlpha(textColor, 75f)}));
                switchView.setTrackTintList(new ColorStateList(new int[][]{new int[]{android.R.attr.state_checked}, new int[]{}}, new int[]{textColor, textColorAlpha}));
                SkinManager.tintImage(imageView,textColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Skipped if bind never ran, but the detached event below is posted in every case.
        if (keyboard != null) {
            boolean isEnabled = switchView.isChecked();
            // A switch change takes priority: the new state is stored and the keyboard change
            // applied. A digit-style change made in the same visit gets no separate handling here.
            if (wasEnabled != isEnabled) {
                HandWriteConfig.INSTANCE.onKeyboardRowChanged(20);
                PrefsUtils.putBoolean(context, "IS_NUMBER_ROW", isEnabled);
                keyboard.applyKeyboardChange(true, false, false, true);

                if (isEnabled) {
                    new EventTracker(BaseApp.appContext).event("numberRow")
                            .param("action", "打开数字行").track();
                } else {
                    new EventTracker(BaseApp.appContext).event("numberRow")
                            .param("action", "关闭数字行").track();
                }
            } else {
                // With the switch unchanged, a different digit style is acted on only while the
                // number row is on.
                if (initialArabic != ArabicNumSettings.getInstance().isArabicNum() && PrefsUtils.getBoolean("IS_NUMBER_ROW", false)) {
                    HandWriteConfig.INSTANCE.onKeyboardRowChanged(20);
                    keyboard.onPendingKeyboardChanged();
                }
            }
        }
        EventBus.getDefault().post(new NumberRowDetachedEvent());
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float candidate = getResources().getDimension(R.dimen.candidate_height);
        Drawable d = getBackground();
        if (d != null) {
            // Bounds run from -candidate to containerHeight minus candidate. keyboard must be
            // bound before any draw that has a background.
            int extraHeight = (int) (keyboard.getContainerHeight() - candidate);
            d.setBounds(0, (int) (-candidate), getWidth(), extraHeight);
            d.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
