/*
 * Keeps two emoji slots and shows them as "a  +  b", with "?" for an empty slot. addEmoji fills
 * the left slot, then the right, then shifts left so the newest stays on the right. deleteEmoji
 * clears the right slot before the left. Every change calls render. Until init creates the label,
 * the slots still change, but render and applySkin do nothing.
 */
package com.lorrelix.pic.combine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.emojicon.emoji.Emojicon;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.softkeyboard.skin.SkinManager;

/**
 * The emoji combine bar over the emoji board: the two emojis picked last, shown as "a + b". The
 * backspace removes the last one.
 */
public class EmojiCombineLayout extends LinearLayout {
    /**
     * Slot 0 is the older pick and slot 1 the newer; slot 1 is set only while slot 0 is set.
     */
    private final Emojicon[] picked = new Emojicon[2];
    private TextView label;

    public EmojiCombineLayout(Context context) {
        super(context);
    }

    public EmojiCombineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Creates the label; isInitialized and isShowing report false until this has run.
     */
    public void init(Context keyboard) {
        label = new TextView(getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextSize(22);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applySkin();
        render();
    }

    public boolean isInitialized() {
        return label != null;
    }

    public boolean isShowing() {
        return isInitialized() && getVisibility() == VISIBLE;
    }

    /** The newest emoji takes the second place; a third pushes the first out. */
    public void addEmoji(Emojicon emojicon) {
        // Adding A gives [A,?], then B gives [A,B], then C gives [B,C].
        if (picked[0] == null) {
            picked[0] = emojicon;
        } else if (picked[1] == null) {
            picked[1] = emojicon;
        } else {
            picked[0] = picked[1];
            picked[1] = emojicon;
        }
        render();
    }

    public void deleteEmoji() {
        // From [B,C] one delete gives [B,?], a second gives [?,?], and further deletes leave it
        // empty.
        if (picked[1] != null) {
            picked[1] = null;
        } else {
            picked[0] = null;
        }
        render();
    }

    public void reset() {
        picked[0] = null;
        picked[1] = null;
        render();
    }

    public void applySkin() {
        if (label != null) {
            // Takes the candidate text colour from SkinManager, passing 0xFF202124 as the default.
            label.setTextColor(SkinManager.getColor("color_candidates_text", 0xFF202124));
        }
    }

    private void render() {
        if (label != null) {
            // [A,?] shows "A  +  ?".
            label.setText((picked[0] == null ? "?" : picked[0].getEmoji()) + "  +  "
                    + (picked[1] == null ? "?" : picked[1].getEmoji()));
        }
    }
}
