package com.lorrelix.keyboard.config;

import android.content.Context;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.PrefsUtils;

/** The keyboard's context and its app-wide key settings (the key preview switch). */
public class KeyboardApp {
    private static final String KEY_PREVIEW = "KEY_PREVIEW_ENABLED";

    public static Context sKeyboardApp = BaseApp.appContext;
    public static final KeyboardApp instance = new KeyboardApp();

    public boolean isPreviewEnabled() {
        return PrefsUtils.getBoolean(KEY_PREVIEW, true);
    }

    public void setPreviewEnabled(boolean enabled) {
        PrefsUtils.putBoolean(KEY_PREVIEW, enabled);
    }
}
