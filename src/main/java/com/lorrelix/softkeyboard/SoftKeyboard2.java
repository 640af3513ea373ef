package com.lorrelix.softkeyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.keyboard.floating.FloatingKeyboardHelper;

import java.util.List;

/** The current keyboard of the input method: a LatinKeyboard whose delete and enter keys can take skin icons. */
public class SoftKeyboard2 extends LatinKeyboard {

    /** The keyboard's layout settings (extra keys, glide typing). */
    public final KeyboardConfig layoutConfig;
    private final String layoutName;
    private final int keyGap;
    private boolean extraRowShown;
    private int extraRowMode;

    public SoftKeyboard2(Context context, KeyboardConfig config) {
        super(context, config);
        layoutConfig = config;
        layoutName = context.getResources().getResourceEntryName(config.getLayoutXml());
        keyGap = (int) (context.getResources().getDisplayMetrics().density * 6);
    }

    public void setDeleteIcon(Drawable icon) {
        Key key = findKey(KEYCODE_DELETE);
        if (key != null) {
            key.icon = icon;
        }
    }

    public void setEnterIcon(Drawable icon) {
        Key key = getActionKey();
        if (key != null) {
            key.icon = icon;
        }
    }

    public KeyboardConfig getKeyboardConfig() {
        return getConfig();
    }

    public KeyboardConfig getLayoutConfig() {
        return layoutConfig;
    }

    /** The layout XML's name, e.g. keyboard_arabic_with_row. */
    public String getLayoutName() {
        return layoutName;
    }

    /** The space between two keys, in pixels. */
    public int getKeyGap() {
        return keyGap;
    }

    /** Typing on the English keyboard can be turned into Arabic (transliteration) when that is on. */
    public boolean isTransliterateEnabled() {
        return "english".equals(getKeyboardName()) && PrefsUtils.getBoolean("IS_EN_TRANSLITERATE_ENABLE", false);
    }

    /** Labels the enter key for the field: a multi-line field gets a plain return. */
    public void updateImeOptions(Resources res, int imeOptions, String language, int inputType) {
        boolean multiLine = (inputType & InputType.TYPE_TEXT_FLAG_MULTI_LINE) != 0;
        setImeOptions(res, multiLine ? EditorInfo.IME_ACTION_NONE : imeOptions);
    }

    public void resetShift() {
        clearShift();
    }

    public void setShiftLocked(boolean locked) {
        if (locked) {
            setShiftState(2);
        } else if (isShiftLocked()) {
            clearShift();
        }
    }

    public boolean isExtraRowShown() {
        return extraRowShown;
    }

    public void setExtraRowShown(boolean shown) {
        extraRowShown = shown;
    }


    public void setExtraRowMode(int mode) {
        extraRowMode = mode;
    }

    /** The engine's way with this keyboard: 2 when each letter key names its letters (global keyboards with key text), 1 other global keyboards, 0 the Arabic set. */
    public int getEngineType() {
        if (!getConfig().isGlobalKeyboard()) {
            return 0;
        }
        for (Key key : getKeys()) {
            if (Character.isLowerCase(key.codes[0]) && key.keyText == null) {
                return 1;
            }
        }
        return 2;
    }

    /** The key left of the space bar. */
    public Key getFirstExtraKey() {
        return besideSpace(-1);
    }

    /** The key right of the space bar. */
    public Key getSecondExtraKey() {
        return besideSpace(1);
    }

    private Key besideSpace(int offset) {
        List<Key> keys = getKeys();
        for (int i = 0; i < keys.size(); i++) {
            if (keys.get(i).codes[0] == ' ') {
                int j = i + offset;
                return j >= 0 && j < keys.size() && keys.get(j).y == keys.get(i).y ? keys.get(j) : null;
            }
        }
        return null;
    }

    /** The join key (zero-width non-joiner), on the keyboards that have one. */
    public Key getSpecialKey() {
        return findKey(0x200C);
    }

    /** Whether the layout has cursor keys (the DPAD key codes negated). */
    public boolean supportsCursor() {
        for (Key key : getKeys()) {
            int code = -key.codes[0];
            if (code >= KeyEvent.KEYCODE_DPAD_UP && code <= KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true;
            }
        }
        return false;
    }

    /** The keyboard's input mode (how the engine takes its letters). */
    public int getMode() {
        return getConfig().getInputMode();
    }

    public boolean isFloating() {
        return FloatingKeyboardHelper.isFloating();
    }

    /** The layout XML resource in use. */
    public int getLayoutId() {
        return getConfig().getLayoutXml();
    }

    /** Letter keyboards get word suggestions; number and symbol pages do not. */
    public boolean hasSuggestions() {
        return !getConfig().isNumber() && !getConfig().isSymbol();
    }
}
