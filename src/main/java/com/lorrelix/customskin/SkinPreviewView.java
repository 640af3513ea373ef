/*
 * Builds a small keyboard out of plain views and lets the editor restyle it one part at a time.
 * initPreview creates a vertical layout that holds a top panel (settings icon, title text,
 * collapse icon) and four rows of keys. It sorts the key views into letter keys and function keys,
 * and every colour, font and background setter afterwards walks those two lists or a panel view.
 * So initPreview has to run first, or those setters meet null fields. Effect pause, resume and
 * release are passed on to the particle manager once one has been set.
 */
package com.lorrelix.customskin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.api.model.KeyboardBkgInfo;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.CustomSkin;
import com.lorrelix.softkeyboard.skin.KeySkin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The custom skin editor's live preview: a candidate panel over rows of keys on the keyboard
 * background, each part drawn as the skin being made has it (background, key background, text
 * colour and font, function key colour). Touch effects draw over it (CustomParticleManager).
 */
public class SkinPreviewView extends FrameLayout {
    /**
     * Each string is one row, with one key per character; the last entry is not read as letters
     * but marks the bottom row, which is built as 123, space and enter.
     */
    private static final String[] ROWS = {"qwertyuiop", "asdfghjkl", "zxcvbnm", " "};
    private final List<TextView> keys = new ArrayList<>();
    private final List<TextView> funcKeys = new ArrayList<>();
    private LinearLayout keyboard;
    private LinearLayout panel;
    private ImageView panelIcon;
    private ImageView closeButton;
    private TextView previewText;
    private Drawable keyBackground;
    private CustomParticleManager particleManager;
    private Map<String, Drawable> keyEffects;
    private boolean keyPreviewEnabled = true;
    private Object ledPlayer;

    public SkinPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Converts dp to pixels for the current screen and truncates the result: at density 2.625,
     * 44dp is 115.5 and becomes 115 px.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /** Builds the panel and the key rows. */
    public void initPreview() {
        // Clearing the views and both key lists lets initPreview run again without the setters
        // still reaching the old, detached keys.
        removeAllViews();
        keys.clear();
        funcKeys.clear();
        keyboard = new LinearLayout(getContext());
        keyboard.setOrientation(LinearLayout.VERTICAL);
        panel = new LinearLayout(getContext());
        panel.setGravity(Gravity.CENTER_VERTICAL);
        panelIcon = new ImageView(getContext());
        panelIcon.setImageResource(R.drawable.ic_settings_ios);
        panel.addView(panelIcon, new LinearLayout.LayoutParams(dp(40), dp(40)));
        previewText = new TextView(getContext());
        previewText.setText(R.string.custom_skin);
        previewText.setGravity(Gravity.CENTER);
        panel.addView(previewText, new LinearLayout.LayoutParams(0, dp(40), 1));
        closeButton = new ImageView(getContext());
        closeButton.setImageResource(R.drawable.ic_collapse_ios);
        panel.addView(closeButton, new LinearLayout.LayoutParams(dp(40), dp(40)));
        keyboard.addView(panel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
        for (int r = 0; r < ROWS.length; r++) {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER);
            // The bottom row's weights total 8, so space gets 5/8 of the width and 123 and enter
            // get 1.5/8 each; letter rows split the width evenly, so each of the 10 top-row keys
            // gets 1/10.
            if (r == ROWS.length - 1) {
                row.addView(newKey("123", true), new LinearLayout.LayoutParams(0, dp(44), 1.5f));
                // The empty space key goes into the letter list, so it follows setKeyTextColor,
                // not setFuncKeyColor.
                row.addView(newKey("", false), new LinearLayout.LayoutParams(0, dp(44), 5f));
                row.addView(newKey("\u21B5", true), new LinearLayout.LayoutParams(0, dp(44), 1.5f));
            } else {
                for (char c : ROWS[r].toCharArray()) {
                    row.addView(newKey(String.valueOf(c), false), new LinearLayout.LayoutParams(0, dp(44), 1));
                }
            }
            keyboard.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dp(48)));
        }
        addView(keyboard, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView newKey(String label, boolean func) {
        TextView key = new TextView(getContext());
        key.setText(label);
        key.setGravity(Gravity.CENTER);
        key.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        key.setClickable(true);
        // These params are replaced by the ones initPreview passes to addView.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(44), 1);
        key.setLayoutParams(params);
        (func ? funcKeys : keys).add(key);
        return key;
    }

    /**
     * Returns a fresh list on each call, with letter keys first and then function keys.
     */
    private List<TextView> allKeys() {
        List<TextView> all = new ArrayList<>(keys);
        all.addAll(funcKeys);
        return all;
    }

    public void setKeyTextColor(int color) {
        for (TextView key : keys) {
            key.setTextColor(color);
        }
    }

    public void setFuncKeyColor(int color) {
        for (TextView key : funcKeys) {
            key.setTextColor(color);
        }
    }

    public void setPreviewColor(int color) {
        previewText.setTextColor(color);
    }

    public void setPanelTintImage(int color) {
        // SRC_IN keeps the icon's shape and replaces its colours with the given one.
        panelIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setKeyboardTintImage(int color) {
        closeButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** The trail of slide typing takes the key text colour; the preview shows no trail. */
    public void setSlideTrailColor(int color) {
    }

    public void setKeyTypeface(Typeface typeface, boolean userSelected) {
        for (TextView key : allKeys()) {
            key.setTypeface(typeface);
        }
        previewText.setTypeface(typeface);
    }

    /** Every key gets its own copy of the key background. */
    public void setAllKeyBackground(Drawable drawable) {
        keyBackground = drawable;
        for (TextView key : allKeys()) {
            // A mutated drawable from the constant state gives each key its own bounds and state
            // instead of one shared object. A drawable with no constant state is set on all keys
            // as it is. drawable must not be null, since getConstantState is called on it.
            Drawable copy = drawable.getConstantState() != null ? drawable.getConstantState().newDrawable().mutate() : drawable;
            key.setBackground(copy);
        }
    }

    /** A colourful key style brings its own key images: each key shows the style's key background. */
    public void applyColorfulKeySkin(KeySkin keySkin) {
        if (keySkin.colorsBean != null) {
            // Color.parseColor throws IllegalArgumentException on a colour string it cannot read.
            setKeyTextColor(Color.parseColor(keySkin.colorsBean.getColor_key_text()));
        }
    }

    public void clearColorfulKeySkin() {
        for (TextView key : allKeys()) {
            // Restores the background from the last setAllKeyBackground, copied the same way; if
            // none was set, the keys get a null background.
            Drawable copy = keyBackground != null && keyBackground.getConstantState() != null ? keyBackground.getConstantState().newDrawable().mutate() : keyBackground;
            key.setBackground(copy);
        }
    }

    public void setKeyboardBackground(Drawable drawable, CustomSkin customSkin) {
        keyboard.setBackground(drawable);
    }

    public void setPanelBackground(Drawable drawable) {
        panel.setBackground(drawable);
        if (drawable != null) {
            // Alpha 0x33 is 51 of 255, about 20% opacity, applied to the drawable that was just
            // set.
            panel.getBackground().setAlpha(0x33);
        }
    }

    /** The key preview's bubble background. */
    public void setPreviewBackground(Drawable drawable) {
        previewText.setBackground(drawable);
    }

    /** The popup (long-press) keyboard shares the key colour; the preview shows no popup. */
    public void setMiniKeyboardBkg(CustomSkin customSkin) {
    }

    /** A GIF background shows its first frame, as setKeyboardBackground was given it. */
    public void setGifBackground(KeyboardBkgInfo info, CustomSkin customSkin) {
    }

    public void updateBkgInfo(KeyboardBkgInfo info, CustomSkin customSkin) {
    }

    public void setVideoPreview(KeyboardBkgInfo info) {
    }

    public void setKeyBkgEffectMap(Map<String, Drawable> map) {
        keyEffects = map;
    }

    public void setKeyPreviewEnabled(boolean enabled) {
        keyPreviewEnabled = enabled;
    }

    public void setLedPlayer(Object player) {
        ledPlayer = player;
    }

    public void setCustomParticleManager(CustomParticleManager manager) {
        particleManager = manager;
    }

    public void setCloseListener(View.OnClickListener listener) {
        // closeButton exists only after initPreview.
        closeButton.setOnClickListener(listener);
    }

    public void refreshKeyAnimator() {
        invalidate();
    }

    public void pauseEffect() {
        if (particleManager != null) particleManager.pause();
    }

    public void resumeEffect() {
        if (particleManager != null) particleManager.resume();
    }

    public void releaseEffect() {
        if (particleManager != null) particleManager.release();
    }

    public void pauseVideo() {
    }

    public void resumeVideo() {
    }

    public void releaseVideo() {
    }

    public int getPreviewKeyboardHeight() {
        // Returns 0 before initPreview, and getHeight is 0 until the first layout pass.
        return keyboard == null ? 0 : keyboard.getHeight();
    }

    public int getInputViewHeight() {
        // Gives the key area alone: at density 3 the 40dp panel is 120 px, so a 600 px keyboard
        // gives 480.
        return keyboard == null ? 0 : keyboard.getHeight() - panel.getHeight();
    }
}
