package com.lorrelix.ime;

import android.content.res.Configuration;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.emojicon.emoji.Emojicon;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.ViewHelper;
import com.lorrelix.hand.HandWriteConfig;
import com.lorrelix.ime.lang.GlobalLangHelper;
import com.lorrelix.ime.view.KeyboardViewContainerView;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.keyboard.floating.FloatingKeyboardHelper;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.keyboard.config.OneHandConfig;
import com.lorrelix.softkeyboard.LatinKeyboardLayout;
import com.lorrelix.softkeyboard.SoftKeyboard2;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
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
    private int lastOrientation;
    private boolean resolvingConnection;
    /** The input state: the ime code of the language keyboard and the engine's input mode. */
    protected ImeState imeState = new ImeState();
    /** The field's text around the cursor. */
    protected TextState textState = new TextState();
    protected TextState composingTexts = textState;
    /** The root of the input view, which the overlays are added to. */
    protected ViewGroup inputRootView;
    /** Shift stays on (caps lock) rather than going off after one letter. */
    protected boolean capsLockMode;

    @Override
    public View onCreateInputView() {
        View root = super.onCreateInputView();
        inputRootView = (ViewGroup) root;
        keyboardSwitcher = new KeyboardSwitcher(this, getKeyboardView());
        return root;
    }

    /** The field's keyboard: numbers for number fields, else the language keyboard in use. */
    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        if (keyboardSwitcher != null) {
            keyboardSwitcher.load(info, null);
        }
        requestInputHelper(inputHelperType(info));
    }

    /**
     * The input helper a field gets: 0 password, 5 visible or number password, 1 email, 2 url,
     * 6 Instagram, 3 none.
     */
    private static int inputHelperType(EditorInfo info) {
        if (info == null) {
            return 3;
        }
        int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
        switch (info.inputType & InputType.TYPE_MASK_CLASS) {
            case InputType.TYPE_CLASS_NUMBER:
                return variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD ? 5 : 3;
            case InputType.TYPE_CLASS_TEXT:
                if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
                    return 0;
                }
                if (variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) {
                    return 5;
                }
                if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
                    return 1;
                }
                if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
                    return 2;
                }
                return "com.instagram.android".equals(info.packageName) ? 6 : 3;
            default:
                return 3;
        }
    }

    /** Asks for the field's input helper; the panels decide whether it shows. */
    protected void requestInputHelper(int type) {
        showInputHelper(type, null);
    }

    /** Shows the input helper row of a type over the candidate bar (3 hides it). */
    protected void showInputHelper(int type, Emojicon emojicon) {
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

    /**
     * The connection keys go to: a search or translate box of the keyboard when it has one, else the
     * field's; asked again while the box is resolved (the translate panel's Franco mode), the field's.
     */
    public InputConnection getCurrentConnection() {
        if (resolvingConnection) {
            return getCurrentInputConnection();
        }
        resolvingConnection = true;
        InputConnection ic = resolveInputConnection();
        resolvingConnection = false;
        return ic != null ? ic : getCurrentInputConnection();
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
        InputConnection ic = getCurrentConnection();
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
        onKeyboardRefresh();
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
    @Override
    public void onKeyboardSet(SoftKeyboard2 keyboard, SoftKeyboard2 oldKeyboard) {
        ArabicKeyboardHelper.updateForEditor(keyboard, getCurrentInputEditorInfo());
        // A language keyboard shown (as by the language key) is the input's language from now on:
        // the panels that read the ime type (the translate panel's languages) follow it, and the
        // mini settings show it again when they close.
        for (int code : new int[]{2, 13, 15, GlobalLangHelper.INSTANCE.getCurrentKeyboard().getImeCode()}) {
            if (keyboard.getKeyboardName().equals(ArabicKeyboardHelper.getLanguageName(code))) {
                imeState.imeType = code;
                imeState.currentType = code;
                break;
            }
        }
    }

    /** The candidate bar's language items: Arabic, English (French when on), the global keyboard. */
    public void onMenuItemSelected(LabelView labelView) {
        int arabic = ArabicKeyboardHelper.getArabicImeCode();
        if (labelView.getId() == R.id.language_2) {
            applyImeType(arabic);
        } else if (labelView.getId() == R.id.language_1) {
            applyImeType(ArabicKeyboardHelper.getNextImeCode(arabic, true));
        } else if (labelView.getId() == R.id.language_global) {
            applyImeType(GlobalLangHelper.INSTANCE.getCurrentKeyboard().getImeCode());
        }
    }

    public void onFloatingToggled(boolean fromClick) {
        toggleFloatingMode(fromClick);
    }

    public void hideKeyboard() {
        requestHideSelf(0);
    }

    /** The input state the pieces of the keyboard read and set. */
    public class ImeState {
        /** The ime code of the language keyboard (13 Arabic, 2 English, 15 French, a global type). */
        public int imeType = ArabicKeyboardHelper.getArabicImeCode();
        /** The engine's input mode (the ime code it composes for; 40 the T9 keys). */
        public int mode = imeType;
        public int type = imeType;
        public int languageType = imeType;
        public int currentType = imeType;

        public int getMode() {
            return mode;
        }

        public int getInputMode() {
            return mode;
        }

        public int getActiveType() {
            return imeType;
        }

        public int getImeIndex() {
            return imeType;
        }

        /** The keyboard shows its handwriting layout. */
        public boolean isHandWriteMode() {
            SoftKeyboard2 keyboard = keyboardSwitcher == null ? null : keyboardSwitcher.getCurrentKeyboard();
            return keyboard != null && keyboard.getConfig().isHandwriteLayout();
        }
    }

    /** The text before the cursor of the field keys go to. */
    public class TextState {
        public CharSequence getTextBeforeCursor(int length) {
            return SoftKeyboardSwipeListener.this.getTextBeforeCursor(length, 0);
        }

        public CharSequence getBeforeCursor(int length) {
            return getTextBeforeCursor(length);
        }
    }

    public ImeState getInputConfig() {
        return imeState;
    }

    public KeyboardSwitcher getKeyboardProvider() {
        return keyboardSwitcher;
    }

    public SoftKeyboard2 getDefaultKeyboardProvider() {
        return keyboardSwitcher == null ? null : keyboardSwitcher.getCurrentKeyboard();
    }

    public LatinKeyboardLayout getKeyboardLayout() {
        return getLatinKeyboardLayout();
    }

    public KeyboardViewContainerView getInputContainer() {
        return keyboardContainer;
    }

    public ViewGroup getInputRootView() {
        return inputRootView;
    }

    /** The name of the language keyboard in use (arabic, english, a global keyboard's). */
    public String getCurrentImeName() {
        return getCurrentLanguage();
    }

    public String getAppPackage() {
        return getCurrentPackageName();
    }

    public boolean isSystemUi(String packageName) {
        return "com.android.systemui".equals(packageName);
    }

    /** The keyboard's extras (paste bar, guides) work in other apps, not in this one or the system UI. */
    public boolean isSupportedPackage(String packageName) {
        return packageName != null && !packageName.equals(getPackageName()) && !isSystemUi(packageName);
    }

    /** The field's whole text. */
    public String getCurrentText() {
        InputConnection ic = getCurrentConnection();
        ExtractedText text = ic == null ? null : ic.getExtractedText(new ExtractedTextRequest(), 0);
        return text == null || text.text == null ? "" : text.text.toString();
    }

    public void commitInputText(String text) {
        commitText(text, 1);
    }

    /** Ends the composing text, leaving it in the field. */
    public void resetComposing() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            ic.finishComposingText();
        }
    }

    /** Drops the composing text from the field. */
    public void clearKeyboardInput() {
        updateComposingText("", 1);
        resetComposing();
    }

    /** Whether the field asks for a capital at the cursor. */
    public boolean isAutoCapitalize() {
        EditorInfo info = getCurrentInputEditorInfo();
        InputConnection ic = getCurrentInputConnection();
        return info != null && ic != null && info.inputType != 0 && ic.getCursorCapsMode(info.inputType) != 0;
    }

    /** The language key has another keyboard to go to. */
    public boolean isLanguageSwitchable() {
        return ArabicKeyboardHelper.getNextImeCode(imeState.imeType, true) != imeState.imeType;
    }

    /** The input state follows the language keyboard stored as selected. */
    public void initInputState() {
        int imeType = PrefsUtils.getInt("SELECTED_IME", ArabicKeyboardHelper.getArabicImeCode());
        imeState.imeType = imeType;
        imeState.type = imeType;
        imeState.languageType = imeType;
        imeState.mode = imeType;
    }

    /** Shows a language keyboard by ime code. */
    public void applyImeType(int imeType) {
        imeState.imeType = imeType;
        imeState.type = imeType;
        switchKeyboard(imeType);
    }

    public void applyLanguageType(int languageType) {
        imeState.languageType = languageType;
        applyImeType(languageType);
    }

    public void setInputMode(int mode) {
        imeState.mode = mode;
    }

    public void updateInputMode(int mode) {
        setInputMode(mode);
    }

    public void restoreInputMode(int mode) {
        setInputMode(mode);
        restoreMainKeyboard();
    }

    /** Back from a number or symbol page to the language keyboard. */
    public void restoreMainKeyboard() {
        if (keyboardSwitcher != null) {
            keyboardSwitcher.onKey(KeyboardProvider.KEYCODE_ALPHABET);
        }
    }

    /** After a typed key a one-letter shift goes off; caps lock stays. */
    public void updateShiftAfterKey(int primaryCode) {
        SoftKeyboard2 keyboard = keyboardSwitcher == null ? null : keyboardSwitcher.getCurrentKeyboard();
        if (keyboard == null || primaryCode == KeyboardProvider.KEYCODE_SHIFT) {
            return;
        }
        capsLockMode = keyboard.isShiftLocked();
        if (keyboard.getShiftState() == 1 && Character.isLetter(primaryCode)) {
            keyboard.clearShift();
            getKeyboardView().invalidateAllKeys();
        }
    }

    /** A keyboard that was left forgets its one-letter shift. */
    public void onPreviousKeyboardLeft(SoftKeyboard2 keyboard) {
        if (!keyboard.isShiftLocked()) {
            keyboard.clearShift();
        }
    }

    /** Whether the keyboard's extra row is up, so it can be closed. */
    public boolean tryCloseKeyboard(SoftKeyboard2 keyboard) {
        return keyboard.isExtraRowShown();
    }

    /** The candidate bar marks the language keyboard in use. */
    public void notifyKeyboardChanged(int imeIndex, String keyboardId, int activeIndex, boolean english, String layoutName) {
        if (imeIndex >= 0) {
            highlightCandidateForCode(imeIndex);
        }
    }

    public void updateCandidateView(int activeType, int layoutId, int type, boolean force, boolean hasSuggestions) {
        highlightCandidateForCode(activeType);
    }

    public void refreshKeyboardState(int mode, int keyboardMode, int activeMode, boolean force, boolean floating) {
        refreshKeyboardState();
    }

    public boolean isFloatingKeyboard() {
        return FloatingKeyboardHelper.isFloating();
    }

    public void toggleFloatingKeyboard(boolean switchOnOff) {
        toggleFloatingMode(switchOnOff);
    }

    /** Lays the keyboard out again for floating or game mode as they are now. */
    public void refreshKeyboardMode() {
        if (keyboardContainer != null) {
            toggleFloatingMode(false);
        }
    }

    /** The keyboard type setting changed: the keyboards are built again. */
    public void updateKeyboardType() {
        if (keyboardSwitcher != null) {
            keyboardSwitcher.refresh();
        }
    }

    /** The skin is applied again; forced, even when it did not change. */
    public void loadSkin(boolean force) {
        if (force) {
            SkinManager.skinChanged = true;
        }
        applySkin();
    }

    /** The keyboard takes the current skin. */
    protected void applySkin() {
        if (getKeyboardView() != null) {
            getKeyboardView().applySkin(this);
        }
        if (keyboardContainer != null) {
            keyboardContainer.refreshSkin();
        }
    }

    /** Counts the orientation the keyboard is shown in, once per change. */
    public void trackOrientation(Configuration configuration) {
        if (configuration.orientation != lastOrientation) {
            lastOrientation = configuration.orientation;
            new EventTracker(this).event("keyboardOrientation")
                    .param("orientation", configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait").send();
        }
    }

    /** The light effect is sized to the keyboard after each layout. */
    public void registerLayoutUpdate() {
        if (keyboardContainer != null) {
            keyboardContainer.getViewTreeObserver().addOnGlobalLayoutListener(this::updateLedSize);
        }
    }

    public void updateLedSize() {
    }

    /** The connection of a box of the keyboard (search, translate) that keys go to instead of the field's. */
    protected InputConnection resolveInputConnection() {
        return null;
    }

    /** English (or French) typing goes through transliteration rather than the Arabic engine. */
    public boolean isEnglishMode() {
        String language = getCurrentLanguage();
        return "english".equals(language) || "french".equals(language);
    }

    protected void onSwitchToEnglish() {
    }

    /** A key with its own job (long press of the language key, layout switch); true when handled. */
    public boolean handleSpecialKey(KeyboardProvider.KeyboardKey key) {
        return false;
    }

    public void onKeyboardHeightChanged(int currentHeight) {
        refreshKeyboardState();
    }

    public void positionKeyPreview(KeyboardProvider.KeyboardKey key, int x, int y, boolean fromMiniKeyboard) {
    }

    public void onHideWindowInternal(boolean isFromWindowHidden) {
    }

    public void tryShowPopup() {
    }

    public void onKeyboardRefresh() {
    }

    public void onInputRestart() {
    }

    protected void onInputCleanup() {
    }

    public void onTwoFingerSwipeUp(boolean twoFingers) {
    }

    public void onTwoFingerSwipeDown(boolean twoFingers) {
    }

    protected boolean hasCandidates() {
        return false;
    }

    protected boolean shouldBlockCandidates() {
        return false;
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        if (!restarting) {
            startPackage = attribute == null ? "" : attribute.packageName;
        } else {
            onInputRestart();
        }
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        onInputCleanup();
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        tryShowPopup();
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        onHideWindowInternal(true);
    }

    /**
     * One-hand mode: the keys take the one-hand width on one side (mode 20 left, 10 right, 0 the
     * full width) and the free side shows the buttons that move the keys or widen them again.
     */
    public void applyOneHandMode(int mode) {
        if (keyboardContainer == null) {
            return;
        }
        float ratio = Math.min(1f, OneHandConfig.getInstance().getWidth() / (float) getResources().getDisplayMetrics().widthPixels);
        leftGuideline.setGuidelinePercent(mode == 10 ? 1f - ratio : 0f);
        rightGuideline.setGuidelinePercent(mode == 20 ? ratio : 1f);
        int left = mode == 10 ? View.VISIBLE : View.GONE;
        int right = mode == 20 ? View.VISIBLE : View.GONE;
        leftNavImage.setVisibility(left);
        leftFullImage.setVisibility(left);
        leftHandDivider.setVisibility(left);
        rightNavImage.setVisibility(right);
        rightFullImage.setVisibility(right);
        rightHandDivider.setVisibility(right);
        if (mode != 0) {
            updateHandShades();
        }
    }

    /** The one-hand buttons take the skin's colour. */
    public void updateHandShades() {
        int color = SkinManager.getColor("color_one_hand_bkg", 0xFFB0B8C4);
        for (View view : new View[]{leftNavImage, leftFullImage, rightNavImage, rightFullImage}) {
            if (view != null && view.getBackground() != null) {
                view.setBackground(SkinManager.tintDrawable(view.getBackground().mutate(), color));
            }
        }
    }

    /** The skin's animated background stops (a panel covers the keys). */
    public void stopAnimatorBack() {
        if (keyboardContainer != null && keyboardContainer.getAnimatorBackView() != null) {
            keyboardContainer.getAnimatorBackView().stopAnimation();
        }
    }

    /** The night overlay shows over the keyboard while night mode is on. */
    public void applyNightMode() {
        nightMode = ViewHelper.isNightMode();
        if (nightFrame != null) {
            nightFrame.setVisibility(nightMode ? View.VISIBLE : View.GONE);
        }
    }

    /** The ime code of the keyboard in use becomes the stored one. */
    public void resetSavedImeType() {
        SoftKeyboard2 keyboard = keyboardSwitcher == null ? null : keyboardSwitcher.getCurrentKeyboard();
        if (keyboard != null && keyboard.getConfig().getImeCode() >= 0) {
            imeState.imeType = keyboard.getConfig().getImeCode();
        }
        PrefsUtils.putInt("SELECTED_IME", imeState.imeType);
    }

    /** While a box of the keyboard (translate, search) has focus, enter finishes it; else it follows the field. */
    public void onEditFocusChanged(boolean hasFocus) {
        SoftKeyboard2 keyboard = keyboardSwitcher == null ? null : keyboardSwitcher.getCurrentKeyboard();
        if (keyboard == null) {
            return;
        }
        EditorInfo info = getCurrentInputEditorInfo();
        keyboard.updateImeOptions(getResources(), hasFocus ? EditorInfo.IME_ACTION_DONE : info == null ? 0 : info.imeOptions,
                getCurrentLanguage(), info == null ? 0 : info.inputType);
        if (getKeyboardView() != null) {
            getKeyboardView().invalidateAllKeys();
        }
    }

    /** Glide typing: the letter keys are the ones a swipe spells with (as chars or as strings). */
    public boolean isCharSlideKey(int code) {
        return Character.isLetter(code);
    }

    public boolean isCharSlideCoordKey(int code) {
        return isCharSlideKey(code);
    }

    public boolean isCharSlideIndexKey(int code) {
        return isCharSlideKey(code);
    }

    public boolean isStringSlideKey(int code) {
        return Character.isLetter(code);
    }

    public boolean isStringSlideCoordKey(int code) {
        return isStringSlideKey(code);
    }

    public boolean isStringSlideIndexKey(int code) {
        return isStringSlideKey(code);
    }

    /** The field's selected text, or null. */
    public CharSequence getSelectedText(int flags) {
        InputConnection ic = getCurrentConnection();
        return ic == null ? null : ic.getSelectedText(flags);
    }

    public void setSelection(int start, int end) {
        InputConnection ic = getCurrentConnection();
        if (ic != null) {
            ic.setSelection(start, end);
        }
    }

    public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
        InputConnection ic = getCurrentConnection();
        return ic == null ? null : ic.getExtractedText(request, flags);
    }

    public void deleteSurroundingText(int before, int after) {
        InputConnection ic = getCurrentConnection();
        if (ic != null) {
            ic.deleteSurroundingText(before, after);
        }
    }

    /** A key event the field handles itself (arrows, home, end). */
    public void sendKeyCode(int keyCode) {
        sendDownUpKeyEvents(keyCode);
    }

    /** The floating keyboard is switched on or off from a panel. */
    public void onKeyboardShown(boolean fromClick) {
        onFloatingToggled(fromClick);
    }

    /** Back from a resize: the language keyboard of that ime code is shown again. */
    public void onKeyboardSwitched(int imeType) {
        applyImeType(imeType);
    }

    /** The keyboard rows changed (Kazakh 3 or 4 rows): the keyboards are built again. */
    public void reloadAfterTypeChange(int rowType) {
        HandWriteConfig.INSTANCE.onKeyboardRowChanged(HandWriteConfig.STATE_ROWS_CHANGED);
        updateKeyboardType();
    }

    /* The hooks of the panels above the keyboard, which LorrelixSoftKeyboard fills in. */
    public abstract void onCloseRequested();

    public abstract void onDismiss();

    public abstract void onCancel();

    public abstract void clearTransliterateInput();

    public abstract void showFontHelperRed();

    public abstract void updateFontHelperText();

    public abstract void saveVisibilityState();

    public abstract void toggleEmojiCombine();

    public abstract boolean isFontHelperShown();

    protected abstract boolean isEmojiSearchShown();

    protected abstract boolean hasTranslateCandidates();

    public abstract void onEmojiSelected(int index, Emojicon emojicon);
}
