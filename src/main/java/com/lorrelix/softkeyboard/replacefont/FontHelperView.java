/*
 * Keeps the text typed while the helper is on and offers it restyled, one row per STYLES entry.
 * Typed state is two parts, text from setKeyChar and updateText and the composing string from
 * setComposingText, joined by getDisplayText. Nearly every change calls render, which rebuilds the
 * rows from the display text, or from a sample string when nothing is typed. Tapping a row calls
 * replace, which saves the choice, swaps the typed characters before the cursor for the styled
 * ones in one batch edit, then clears the state. init has to run first: before it there is no row
 * container and render does nothing.
 */
package com.lorrelix.softkeyboard.replacefont;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;

/**
 * The font helper bar over the keys. It follows the text typed with it open and shows it in
 * several Unicode letter styles (bold, sans bold, script, fraktur, monospace, circled, wide);
 * tapping a style replaces the typed text in the editor with the styled one. Latin letters and
 * digits are styled; other characters (Arabic) stay as they are.
 */
public class FontHelperView extends LinearLayout {
    /** Code points of A, a and 0 in each style; 0 means the characters stay plain. */
    private static final int[][] STYLES = {
            {0x1D400, 0x1D41A, 0x1D7CE}, {0x1D5D4, 0x1D5EE, 0x1D7EC}, {0x1D4D0, 0x1D4EA, 0},
            {0x1D56C, 0x1D586, 0}, {0x1D670, 0x1D68A, 0x1D7F6}, {0x24B6, 0x24D0, 0}, {0xFF21, 0xFF41, 0xFF10}};
    /**
     * Set by init; while null isInitialized is false and replace edits nothing.
     */
    private LorrelixSoftKeyboard keyboard;
    /**
     * Holds one TextView per style; null until init.
     */
    private LinearLayout styles;
    private TextView redDot;
    /**
     * Committed part of the typed text; onDelete only trims it once composing is empty.
     */
    private final StringBuilder text = new StringBuilder();
    private String composing = "";
    /**
     * "TYPE_AR" makes replace stop before touching the editor; any other value allows it.
     */
    private String fontReplaceType = "TYPE_EN";
    private boolean french;
    /**
     * Set by show and cleared by resetState; isActive also needs the view to be visible.
     */
    private boolean active;
    private boolean panelShown = true;

    public FontHelperView(Context context) {
        super(context);
    }

    public FontHelperView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(LorrelixSoftKeyboard keyboard, View container) {
        this.keyboard = keyboard;
        setOrientation(HORIZONTAL);
        redDot = new TextView(getContext());
        redDot.setText("●");
        redDot.setTextColor(Color.RED);
        redDot.setVisibility(GONE);
        addView(redDot, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        styles = new LinearLayout(getContext());
        scroll.addView(styles);
        // Width 0 with weight 1 lets the scroll row take all width left after the red dot.
        addView(scroll, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        // Rendering right away fills the rows with the sample text before anything is typed.
        render();
    }

    public boolean isInitialized() {
        return keyboard != null;
    }

    public void show() {
        active = true;
        render();
    }

    /** Shown and following the typed text. */
    public boolean isActive() {
        return active && getVisibility() == VISIBLE;
    }

    public void refresh() {
        render();
    }

    public void refreshFonts() {
        render();
    }

    public void showDefault() {
        render();
    }

    public void showTransliterate() {
        render();
    }

    /**
     * Does not render, so the rows keep the old text until the next call that does.
     */
    public void resetState() {
        active = false;
        text.setLength(0);
        composing = "";
    }

    public void clearInput() {
        text.setLength(0);
        composing = "";
        render();
    }

    /**
     * Null clears the text; the composing part is kept.
     */
    public void updateText(String value) {
        text.setLength(0);
        if (value != null) {
            text.append(value);
        }
        render();
    }

    public void setKeyChar(char c) {
        text.append(c);
        render();
    }

    public void setComposingText(String value) {
        composing = value == null ? "" : value;
        render();
    }

    /**
     * Composing goes first: with text "ab" and composing "c" one delete leaves "ab", the next
     * leaves "a"; with both empty only render runs.
     */
    public void onDelete() {
        if (composing.length() > 0) {
            composing = composing.substring(0, composing.length() - 1);
        } else if (text.length() > 0) {
            text.deleteCharAt(text.length() - 1);
        }
        render();
    }

    public boolean isTextEmpty() {
        return getDisplayText().isEmpty();
    }

    public String getDisplayText() {
        return text + composing;
    }

    public void updatePreview(String value) {
        render();
    }

    public void setIsFrench(boolean value) {
        french = value;
    }

    public void setFontReplaceType(String type) {
        fontReplaceType = type;
    }

    /** The helper is on: it follows the typed text, and the keyboard switched tells it its letters. */
    public boolean isReplaceEnabled() {
        return active;
    }

    /** A style is picked for the helper. */
    public boolean isFontEnabled() {
        // -1 stands for no pick; replace stores the row index, 0 to 6.
        return PrefsUtils.getInt("FONT_HELPER_STYLE", -1) >= 0;
    }

    /** The helper's own box is never being edited: the keys type into the app's field. */
    public boolean isEditing() {
        return false;
    }

    public InputConnection getKeyboardEditTextConnection() {
        return keyboard == null ? null : keyboard.getCurrentInputConnection();
    }

    public boolean canAnimating() {
        return isInitialized() && getVisibility() == VISIBLE;
    }

    public boolean isPanelShown() {
        return panelShown;
    }

    public void showPanel() {
        panelShown = true;
        if (styles != null) {
            styles.setVisibility(VISIBLE);
        }
    }

    public void hidePanel() {
        panelShown = false;
        if (styles != null) {
            styles.setVisibility(GONE);
        }
    }

    public void setShowRed(boolean show) {
        if (redDot != null) {
            redDot.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public boolean isBoomTextOpen() {
        return false;
    }

    public void closeBoomText() {
    }

    public void applySkin() {
        render();
    }

    public void applyPadding(int left, int right) {
        setPadding(left, getPaddingTop(), right, getPaddingBottom());
    }

    /**
     * Before init there is nothing to draw into.
     */
    private void render() {
        if (styles == null) {
            return;
        }
        styles.removeAllViews();
        String plain = getDisplayText();
        String sample = plain.isEmpty() ? getContext().getString(R.string.font_helper_sample) : plain;
        // The fallback ARGB colour is used when the skin gives none under that name.
        int color = SkinManager.getColor("color_candidates_text", 0xFF202124);
        for (int i = 0; i < STYLES.length; i++) {
            // A final copy of the loop index for the click lambda.
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(style(sample, STYLES[i]));
            item.setTextColor(color);
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER);
            item.setPadding(24, 0, 24, 0);
            item.setOnClickListener(v -> replace(index));
            styles.addView(item, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
    }

    private void replace(int index) {
        // Saved even when the checks below stop the replacement.
        PrefsUtils.putInt("FONT_HELPER_STYLE", index);
        String plain = getDisplayText();
        InputConnection ic = keyboard == null ? null : keyboard.getCurrentInputConnection();
        if (ic == null || plain.isEmpty() || "TYPE_AR".equals(fontReplaceType)) {
            return;
        }
        // The delete and the commit go to the editor as one edit.
        ic.beginBatchEdit();
        // the typed word ends: the candidate bar drops it
        keyboard.getCandidateController().reset();
        // Removes as many characters before the cursor as the display text has, taking them to be
        // that text: "hi" removes two.
        ic.deleteSurroundingText(plain.length(), 0);
        // A cursor position of 1 puts the cursor after the styled text.
        ic.commitText(style(plain, STYLES[index]), 1);
        ic.endBatchEdit();
        // Clears the typed state, so the next word starts empty.
        clearInput();
    }

    /**
     * Shifts each letter or digit from the style's base: with STYLES[0], "Ab1" gives U+1D400,
     * U+1D41B and U+1D7CF. Code points above U+FFFF take two chars each, so that result is six
     * chars long, not three.
     */
    static String style(String plain, int[] base) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < plain.length(); i++) {
            char c = plain.charAt(i);
            if (c >= 'A' && c <= 'Z') {
                out.appendCodePoint(base[0] + c - 'A');
            } else if (c >= 'a' && c <= 'z') {
                out.appendCodePoint(base[1] + c - 'a');
            } else if (c >= '0' && c <= '9' && base[2] != 0) {
                out.appendCodePoint(base[2] + c - '0');
            } else {
                // Everything else, Arabic letters, spaces and punctuation, passes through
                // unchanged.
                out.append(c);
            }
        }
        return out.toString();
    }
}
