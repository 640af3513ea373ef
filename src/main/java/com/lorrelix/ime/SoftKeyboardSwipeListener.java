package com.lorrelix.ime;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.lorrelix.ime.view.KeyboardViewContainerView;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.softkeyboard.SoftKeyboard2;
import com.lorrelix.view.common.LabelView;

import app.keyboard.language.ArabicKeyboardHelper;

/**
 * The input method between SoftKeyboardBase and LorrelixSoftKeyboard: it owns the KeyboardSwitcher
 * of the input view, and gives the panels above it the field's text and package and the edits
 * on it (commit, composing text, key events).
 */
public abstract class SoftKeyboardSwipeListener extends SoftKeyboardBase {
    private KeyboardSwitcher keyboardSwitcher;
    private String startPackage;

    @Override
    public View onCreateInputView() {
        View root = super.onCreateInputView();
        keyboardSwitcher = new KeyboardSwitcher(this, getKeyboardView());
        return root;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        if (!restarting) {
            startPackage = attribute == null ? "" : attribute.packageName;
        }
    }

    public KeyboardSwitcher getKeyboardSwitcher() {
        return keyboardSwitcher;
    }

    public KeyboardConfig getKeyboardConfig() {
        SoftKeyboard2 keyboard = keyboardSwitcher == null ? null : keyboardSwitcher.getCurrentKeyboard();
        return keyboard == null ? null : keyboard.getConfig();
    }

    public KeyboardViewContainerView getKeyboardViewContainer() {
        return keyboardContainer;
    }

    public KeyboardView getMainKeyboardView() {
        return getKeyboardView();
    }

    public InputConnection getCurrentConnection() {
        return getCurrentInputConnection();
    }

    public String getCurrentPackage() {
        return getCurrentPackageName();
    }

    /** The package of the field the input started in, kept while the input restarts. */
    public String getStartPackage() {
        return startPackage;
    }

    public String getCurrentLanguage() {
        return keyboardSwitcher == null ? null : keyboardSwitcher.getCurrentKeyboardName();
    }

    public CharSequence getTextBeforeCursor(int length, int flags) {
        InputConnection ic = getCurrentInputConnection();
        CharSequence text = ic == null ? null : ic.getTextBeforeCursor(length, flags);
        return text == null ? "" : text;
    }

    /** Shows the language keyboard of an ime code (2 English, 13 Arabic, 15 French, a global type). */
    public void switchKeyboard(int imeCode) {
        keyboardSwitcher.load(getCurrentInputEditorInfo(), ArabicKeyboardHelper.getLanguageName(imeCode));
    }

    /** Reloads the keyboards from the settings and shows the current one again. */
    public void refreshKeyboard() {
        String name = keyboardSwitcher.getCurrentKeyboardName();
        keyboardSwitcher.clear();
        keyboardSwitcher.load(getCurrentInputEditorInfo(), name);
    }

    /** Commits text typed or picked; the panels follow it through their overrides. */
    public void onTextChanged(CharSequence text, int newCursorPosition) {
        commitText(text, newCursorPosition);
    }

    public void updateComposingText(CharSequence text, int newCursorPosition) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.setComposingText(text, newCursorPosition);
        }
    }

    /** Sends a key the field handles itself (delete, arrows, enter without an action). */
    public void onKeyEventSent(int keyEventCode) {
        sendDownUpKeyEvents(keyEventCode);
    }

    /** A keyboard was set on the view: its delete and enter icons follow the field. */
    public void onKeyboardSet(SoftKeyboard2 keyboard, SoftKeyboard2 oldKeyboard) {
        ArabicKeyboardHelper.updateForEditor(keyboard, getCurrentInputEditorInfo());
    }

    public void onMenuItemSelected(LabelView labelView) {
    }

    public void onFloatingToggled(boolean fromClick) {
        toggleFloatingMode(fromClick);
    }

    public void hideKeyboard() {
        requestHideSelf(0);
    }
}
