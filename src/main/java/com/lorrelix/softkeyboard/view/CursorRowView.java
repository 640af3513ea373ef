/*
 * Builds its keys in code from two parallel arrays, each key a TextView with weight 1 so all share
 * the row's width equally. Holding a key sends its key code to the keyboard through a repeating
 * touch listener; nothing is sent until setMKeyboard supplies the keyboard.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.softkeyboard.toolbar.RepeatTouchListener;

/** The cursor row over the keys: move the cursor left, right, up, down while a key is held. */
public class CursorRowView extends LinearLayout {
    /**
     * LABELS and KEYS are matched by index: the first and last keys send the home and end key
     * codes, the middle four the arrow key codes.
     */
    private static final String[] LABELS = {"⇤", "◀", "▲", "▼", "▶", "⇥"};
    private static final int[] KEYS = {KeyEvent.KEYCODE_MOVE_HOME, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MOVE_END};
    private LorrelixSoftKeyboard keyboard;

    public CursorRowView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(0xFFE8EAED);
        for (int i = 0; i < LABELS.length; i++) {
            final int keyCode = KEYS[i];
            TextView key = new TextView(context);
            key.setText(LABELS[i]);
            key.setTextColor(Color.BLACK);
            key.setTextSize(22);
            key.setGravity(Gravity.CENTER);
            // The two numbers are passed to RepeatTouchListener as given; only onRepeat sends a
            // key event, and onPress is left empty.
            key.setOnTouchListener(new RepeatTouchListener(400, 100) {
                @Override
                public void onPress() {
                }

                @Override
                public void onRepeat(View view) {
                    if (keyboard != null) {
                        keyboard.sendDownUpKeyEvents(keyCode);
                    }
                }
            });
            addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    public void setMKeyboard(LorrelixSoftKeyboard keyboard) {
        this.keyboard = keyboard;
    }
}
