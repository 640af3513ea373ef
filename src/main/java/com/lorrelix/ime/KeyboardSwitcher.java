package com.lorrelix.ime;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.lorrelix.ime.lang.GlobalLangHelper;
import com.lorrelix.keyboard.KeyboardActionListener;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.softkeyboard.SoftKeyboard2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.keyboard.language.ArabicKeyboardHelper;
import app.keyboard.language.LanguageToggles;

/**
 * Chooses the keyboard the KeyboardView shows from the keyboard list of ArabicKeyboardHelper:
 * the language keyboard (Arabic, English or French, the current global keyboard), the number
 * keyboard for number fields, and the symbol pages. It handles the keys that change keyboards:
 * shift (off, shift, caps lock), ?123, ABC, the symbol page key and the language key.
 */
public class KeyboardSwitcher {
    private final Context context;
    private final KeyboardView keyboardView;
    private final Map<String, SoftKeyboard2> keyboards = new HashMap<>();
    private List<KeyboardConfig> configs;
    private EditorInfo editorInfo;
    private String language = ArabicKeyboardHelper.getArabicLanguageName();
    private SoftKeyboard2 current;

    public KeyboardSwitcher(Context context, KeyboardView keyboardView) {
        this.context = context;
        this.keyboardView = keyboardView;
    }

    /** Shows the keyboard for a field: numbers for number fields, else the named (or last) language. */
    public void load(EditorInfo info, String name) {
        editorInfo = info;
        if (configs == null) {
            configs = ArabicKeyboardHelper.buildKeyboardConfigs(context);
        }
        if (!TextUtils.isEmpty(name)) {
            language = name;
        }
        int inputClass = info == null ? InputType.TYPE_CLASS_TEXT : info.inputType & InputType.TYPE_MASK_CLASS;
        if (inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE) {
            show("number");
        } else {
            show(language);
        }
    }

    /** Forgets the built keyboards so the next load reads the settings again. */
    public void clear() {
        configs = null;
        keyboards.clear();
        current = null;
    }

    public SoftKeyboard2 getCurrentKeyboard() {
        return current;
    }

    public String getCurrentKeyboardId() {
        return current == null ? null : current.getKeyboardId();
    }

    /** The language keyboard in use (arabic, english, french or a global keyboard's id). */
    public String getCurrentKeyboardName() {
        return language;
    }

    public SoftKeyboard2 getLanguageKeyboard(String name) {
        KeyboardConfig config = findConfig(name);
        if (config == null) {
            return null;
        }
        // A keyboard flipped to its other layout is another keyboard.
        String key = config.getId() + config.getName() + config.getLayoutXml();
        SoftKeyboard2 keyboard = keyboards.get(key);
        if (keyboard == null) {
            keyboard = new SoftKeyboard2(context, config);
            keyboards.put(key, keyboard);
        }
        return keyboard;
    }

    /** Handles a keyboard-changing key; false for keys that type. */
    public boolean onKey(int code) {
        switch (code) {
            case KeyboardProvider.KEYCODE_SHIFT:
                current.setShiftState((current.getShiftState() + 1) % 3);
                keyboardView.invalidateAllKeys();
                return true;
            case KeyboardProvider.KEYCODE_MODE_CHANGE:
                show(isArabic() ? "symbolA" : "symbolANormal");
                return true;
            case KeyboardProvider.KEYCODE_SYMBOL_PAGE:
                show("symbolB".equals(current.getKeyboardName()) ? (isArabic() ? "symbolA" : "symbolANormal") : "symbolB");
                return true;
            case KeyboardProvider.KEYCODE_ALPHABET:
                show(language);
                return true;
            case KeyboardProvider.KEYCODE_LANGUAGE:
                language = nextLanguage();
                show(language);
                return true;
            default:
                if (current.getShiftState() == 1 && Character.isLetter(code)) {
                    keyboardView.setShifted(false);
                }
                return false;
        }
    }

    /** Arabic -> English (French when on) -> the current global keyboard when on -> Arabic. */
    private String nextLanguage() {
        int code = imeCodeOf(language);
        int next = ArabicKeyboardHelper.getNextImeCode(code, true);
        KeyboardConfig global = GlobalLangHelper.INSTANCE.getCurrentKeyboard();
        if (next == ArabicKeyboardHelper.getArabicImeCode() && code != next && code != global.getImeCode()
                && LanguageToggles.isGlobalEnabled() && !TextUtils.isEmpty(global.getName())) {
            next = global.getImeCode();
        }
        return ArabicKeyboardHelper.getLanguageName(next);
    }

    private int imeCodeOf(String name) {
        for (int code : new int[]{2, 13, 15}) {
            if (ArabicKeyboardHelper.getLanguageName(code).equals(name)) {
                return code;
            }
        }
        KeyboardConfig config = findConfig(name);
        return config == null ? -1 : config.getImeCode();
    }

    private boolean isArabic() {
        return ArabicKeyboardHelper.getArabicLanguageName().equals(language);
    }

    /** A name is looked up in the current global keyboard's group first, then in the list. */
    private KeyboardConfig findConfig(String name) {
        List<KeyboardConfig> group = GlobalLangHelper.INSTANCE.getKeyboardGroups().get(language);
        if (group != null) {
            for (KeyboardConfig config : group) {
                if (name.equals(config.getName()) || name.equals(config.getKeyboardId())) {
                    return config;
                }
            }
        }
        for (KeyboardConfig config : configs) {
            if (name.equals(config.getName()) || name.equals(config.getKeyboardId())) {
                return config;
            }
        }
        return null;
    }

    private void show(String name) {
        SoftKeyboard2 keyboard = getLanguageKeyboard(name);
        if (keyboard == null) {
            keyboard = getLanguageKeyboard(ArabicKeyboardHelper.getArabicLanguageName());
        }
        keyboard.clearShift();
        if (editorInfo != null) {
            keyboard.setImeOptions(context, editorInfo.imeOptions);
        }
        ArabicKeyboardHelper.updateForEditor(keyboard, editorInfo);
        SoftKeyboard2 old = current;
        current = keyboard;
        keyboardView.setKeyboard(keyboard);
        // The input method hears of it (the engine takes the keyboard's keys).
        if (context instanceof KeyboardActionListener) {
            ((KeyboardActionListener) context).onKeyboardSet(keyboard, old);
        }
    }

    public SoftKeyboard2 getCurrent() {
        return current;
    }

    public SoftKeyboard2 getKeyboard(String name) {
        return getLanguageKeyboard(name);
    }

    /** Every keyboard built so far. */
    public Collection<SoftKeyboard2> getKeyboards() {
        return keyboards.values();
    }

    /** The language keyboards built so far. */
    public SoftKeyboard2[] getMainKeyboards() {
        return pick(false);
    }

    /** The number and symbol pages built so far. */
    public SoftKeyboard2[] getSecondaryKeyboards() {
        return pick(true);
    }

    private SoftKeyboard2[] pick(boolean pages) {
        List<SoftKeyboard2> list = new ArrayList<>();
        for (SoftKeyboard2 keyboard : keyboards.values()) {
            KeyboardConfig config = keyboard.getConfig();
            if ((config.isNumber() || config.isSymbol()) == pages) {
                list.add(keyboard);
            }
        }
        return list.toArray(new SoftKeyboard2[0]);
    }

    /** Forgets the keyboards (their sizes are for the old orientation); restoreKeyboard builds them again. */
    public void reset() {
        clear();
    }

    public void restoreKeyboard(EditorInfo info, String name) {
        load(info, name);
    }

    /** Reads the settings again and shows the same language keyboard. */
    public void refresh() {
        clear();
        load(editorInfo, language);
    }

    public void reload() {
        refresh();
    }

    /** Shows the keyboard for a field, after the keyboards were cleared. */
    public void init(EditorInfo info) {
        load(info, null);
    }
}
