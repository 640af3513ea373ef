/*
 * Reports whether any input method the system lists as enabled belongs to this app's package,
 * matching by package name alone.
 */
package com.lorrelix.keyboard.config;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.lorrelix.baseapp.BaseApp;

/** Whether this keyboard is enabled among the system's input methods. */
public class KeyboardState {
    public static boolean isEnabled() {
        InputMethodManager imm = (InputMethodManager) BaseApp.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the input method service, the keyboard counts as not enabled.
        if (imm == null) {
            return false;
        }
        for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
            if (BaseApp.context.getPackageName().equals(info.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
