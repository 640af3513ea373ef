/*
 * Keeps one ContextWrapper around BaseApp.appContext that reads and writes the key preview switch
 * and the keyboard style through PrefsUtils. The preview switch defaults to on and the style to 0.
 * Every static field holds that same instance, and isKeyPreviewOn and getKeyPreview just return
 * isPreviewEnabled.
 */
package com.lorrelix.keyboard.config;

import android.content.Context;
import android.content.ContextWrapper;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.PrefsUtils;

/** The keyboard module's view of the application, and its app-wide key settings (the key preview switch). */
public class KeyboardApp extends ContextWrapper {
    private static final String KEY_PREVIEW = "KEY_PREVIEW_ENABLED";

    /**
     * Built when the class is first loaded, so BaseApp.appContext has to be set by then.
     */
    public static final KeyboardApp sKeyboardApp = new KeyboardApp(BaseApp.appContext);
    public static final KeyboardApp instance = sKeyboardApp;

    private KeyboardApp(Context base) {
        super(base);
    }

    public boolean isPreviewEnabled() {
        // KeyboardView shows previews only while this and its own flag are both true.
        return PrefsUtils.getBoolean(KEY_PREVIEW, true);
    }

    public void setPreviewEnabled(boolean enabled) {
        PrefsUtils.putBoolean(KEY_PREVIEW, enabled);
    }

    public static final KeyboardApp INSTANCE = sKeyboardApp;
    public static final KeyboardApp config = sKeyboardApp;
    public static final KeyboardApp settings = sKeyboardApp;

    public int getKeyboardStyle() {
        return PrefsUtils.getInt("KEYBOARD_STYLE", 0);
    }

    public void setKeyboardStyle(int style) {
        PrefsUtils.putInt("KEYBOARD_STYLE", style);
    }

    public boolean isKeyPreviewOn() {
        return isPreviewEnabled();
    }

    public boolean getKeyPreview() {
        return isPreviewEnabled();
    }
}
