package com.lorrelix.softkeyboard.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.keyboard.config.OneHandConfig;
import com.lorrelix.softkeyboard.sa.R;

/**
 * Popup over the keyboard to pick the one-hand mode (left 10, full 0, right 20). A pick is held
 * as the pending mode; "Done" confirms it and the keyboard applies it when the popup closes.
 */
public class HeightChangePopup extends PopupWindow {
    private static final int[] MODES = {10, 0, 20};
    private static final int[] LABELS = {R.string.layout_left, R.string.one_hand_full, R.string.layout_right};
    private final LorrelixSoftKeyboard keyboard;
    private final View anchor;
    private boolean confirmed;

    public HeightChangePopup(LorrelixSoftKeyboard keyboard, View anchor, int height, int orientation) {
        super(keyboard);
        this.keyboard = keyboard;
        this.anchor = anchor;
        LinearLayout root = new LinearLayout(keyboard);
        root.setOrientation(LinearLayout.HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        for (int i = 0; i < MODES.length; i++) {
            final int mode = MODES[i];
            root.addView(item(LABELS[i], v -> OneHandConfig.setPendingMode(mode)),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        root.addView(item(R.string.one_hand_done, v -> {
            confirmed = true;
            keyboard.dismissSettingsPopup();
        }), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        setContentView(root);
        setWidth(anchor.getWidth());
        setHeight(Math.max(height, anchor.getHeight() / 4));
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
    }

    private TextView item(int label, View.OnClickListener listener) {
        TextView view = new TextView(keyboard);
        view.setText(label);
        view.setTextColor(Color.BLACK);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(listener);
        return view;
    }

    public void show() {
        showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public boolean isConfirmed() {
        return confirmed;
    }
}
