package com.lorrelix.keyboard;

import android.content.Context;

import com.lorrelix.keyboard.config.KeyboardConfig;

/** A keyboard a KeyboardView shows: a layout with a type (its ime code). */
public class Keyboard extends KeyboardProvider {

    public Keyboard(Context context, KeyboardConfig config) {
        super(context, config);
    }

    public int getType() {
        return getConfig().getImeCode();
    }
}
