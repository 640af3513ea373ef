package com.lorrelix.ime.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.softkeyboard.sa.R;

/**
 * Panel over the keys to pick the keyboard layout: left, mid, right, qwerty or multi. The ids of
 * the choices tell the listener which one was picked.
 */
public class LayoutSelectView extends LinearLayout {
    private static final int[] IDS = {R.id.left, R.id.mid, R.id.right, R.id.qwerty, R.id.multi};
    private static final int[] LABELS = {R.string.layout_left, R.string.layout_mid, R.string.layout_right,
            R.string.layout_qwerty, R.string.layout_multi};
    private boolean fromGuide;

    public LayoutSelectView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        setClickable(true);
        for (int i = 0; i < IDS.length; i++) {
            TextView item = new TextView(context);
            item.setId(IDS[i]);
            item.setText(LABELS[i]);
            item.setTextColor(Color.BLACK);
            item.setTextSize(18);
            item.setGravity(Gravity.CENTER);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    /** Opened from the layout guide (true) or from the menu. */
    public void setFromGuide(boolean value) {
        fromGuide = value;
    }

    public void setOnLayoutClickListener(View.OnClickListener listener) {
        for (int id : IDS) {
            findViewById(id).setOnClickListener(listener);
        }
    }
}
