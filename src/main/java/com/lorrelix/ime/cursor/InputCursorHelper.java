package com.lorrelix.ime.cursor;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/**
 * State of the keyboard's cursor handling. While active (a board or the mini settings covers the
 * keys), selection changes empty the candidate bar instead of offering candidates.
 */
public class InputCursorHelper {
    private static final InputCursorHelper INSTANCE = new InputCursorHelper();
    private boolean active;
    private boolean enabled = true;
    private boolean locked;
    private boolean autoCorrect;
    private boolean panelShowing;
    private boolean cursorMode;
    private boolean expressionBoardShowing;

    public static InputCursorHelper getInstance() {
        return INSTANCE;
    }

    public void setActive(boolean value) {
        active = value;
        if (!value) {
            locked = false;
        }
    }

    /** Active while a panel covers the keys, or while the gif search holds the cursor. */
    public boolean isActive() {
        return active || locked;
    }

    public void setEnabled(boolean value) {
        enabled = value;
    }

    /** The gif search keeps the cursor until the cursor helper is switched off. */
    public void setLocked(boolean value) {
        locked = value;
    }

    public void setAutoCorrect(boolean value) {
        autoCorrect = value;
    }

    public void setPanelShowing(boolean value) {
        panelShowing = value;
    }

    public void setCursorMode(boolean value) {
        cursorMode = value;
    }

    public void setExpressionBoardShowing(boolean value) {
        expressionBoardShowing = value;
    }

    // The settings the candidate bar and the keys follow, as stored by the settings screens.

    public boolean getUnderlineSuggest() {
        return PrefsUtils.getBoolean("SETTING_PREDICTABLE", true);
    }

    public boolean isSymbolSpaceOn() {
        return PrefsUtils.getBoolean("SETTING_SYMBOL_SPACE_DELETE", true);
    }

    public boolean isAutoCapOn() {
        return PrefsUtils.getBoolean("IS_KZ_AUTO_CAPS_V1", false);
    }

    public boolean isAutoSuggestOn() {
        return PrefsUtils.getBoolean("SETTING_AUTO_SUGGEST", true);
    }

    // What a settings backup keeps of the cursor handling.
    public boolean getCursorMode() {
        return cursorMode;
    }

    public int getCursorOption() {
        return PrefsUtils.getInt("CURSOR_OPTION", 0);
    }

    public void setCursorOption(int option) {
        PrefsUtils.putInt("CURSOR_OPTION", option);
    }

    public boolean isKzAutoCaps() {
        return isAutoCapOn();
    }

    public void setKzAutoCaps(boolean value) {
        PrefsUtils.putBoolean("IS_KZ_AUTO_CAPS_V1", value);
    }
}
