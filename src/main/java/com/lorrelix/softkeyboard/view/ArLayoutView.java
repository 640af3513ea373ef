/*
 * A panel whose items each stand for a layout type by their index in IDS. bind marks the stored
 * type as selected and wires each item so a tap stores its index, takes the panel out of its
 * parent and asks the keyboard to switch; the close item only removes the panel.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.ime.enfr.EnFrLayoutConfig;
import com.lorrelix.softkeyboard.sa.R;

/**
 * Panel over the keys to pick the Arabic layout: standard, ten keys, several letters per key, iOS
 * style or without dots (layout types 0–4). The pick is stored and the keyboard reloads.
 */
public class ArLayoutView extends LinearLayout {
    /**
     * The position in this array is the layout type that gets stored, so reordering these ids
     * changes which type each item sets.
     */
    private static final int[] IDS = {R.id.ar_layout_standard, R.id.ar_layout_10, R.id.ar_layout_dual,
            R.id.ar_layout_11, R.id.ar_layout_no_dot};

    public ArLayoutView(Context context) {
        super(context);
    }

    public ArLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Works on the view passed in rather than on this, so that view must already hold every id in
     * IDS and the close id for findViewById to return a view.
     */
    public void bind(ArLayoutView view, LorrelixSoftKeyboard keyboard) {
        int current = EnFrLayoutConfig.getInstance().getLayoutType();
        for (int i = 0; i < IDS.length; i++) {
            final int type = i;
            View item = view.findViewById(IDS[i]);
            item.setSelected(type == current);
            item.setOnClickListener(v -> {
                EnFrLayoutConfig.getInstance().setLayoutType(type);
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                keyboard.onKeyboardTypeChanged(type);
            });
        }
        view.findViewById(R.id.ar_layout_close).setOnClickListener(v -> {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        });
    }
}
