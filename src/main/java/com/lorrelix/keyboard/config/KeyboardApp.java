package com.lorrelix.keyboard.config;

import android.content.Context;
import android.content.ContextWrapper;

import com.lorrelix.baseapp.BaseApp;

/**
 * The keyboard module's view of the application.
 */
public class KeyboardApp extends ContextWrapper {
    public static final KeyboardApp sKeyboardApp = new KeyboardApp(BaseApp.appContext);

    private KeyboardApp(Context base) {
        super(base);
    }
}
