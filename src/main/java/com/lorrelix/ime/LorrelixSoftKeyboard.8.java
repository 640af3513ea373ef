package com.lorrelix.ime;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lantarex.ime.Engine;
import com.lantarex.ime.EngineFlags;
import com.lantarex.ime.ImeRuntime;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.CharCaseUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.ViewHelper;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.hand.HandWriteConfig;
import com.lorrelix.ime.cursor.CursorKeyHelper;
import com.lorrelix.ime.cursor.InputCursorHelper;
import com.lorrelix.ime.lang.GlobalLangDownload;
import com.lorrelix.ime.lang.GlobalLangPopup;
import com.lorrelix.ime.pic.ExpressionBoardController;
import com.lorrelix.ime.util.ImageSendKt;
import com.lorrelix.ime.util.KeyMapUtils;
import com.lorrelix.ime.view.SuggestionDeleteLayout;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.keyboard.config.OneHandConfig;
import com.lorrelix.keyboard.slide.SlideManager;
import com.lorrelix.keyboard.slide.SlideState;
import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.pic.combine.EmojiCombineLayout;
import com.lorrelix.pic.model.Gif;
import com.lorrelix.quicktext.QuickLayout;
import com.lorrelix.setting.OnResultListener;
import com.lorrelix.softkeyboard.KeyboardGuideManager;
import com.lorrelix.softkeyboard.SoftKeyboard2;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.view.HeightChangePopup;
import com.lorrelix.softkeyboard.view.KzRowView;
import com.lorrelix.softkeyboard.view.KzRowViewFactory;
import com.lorrelix.softkeyboard.view.MiniSettingViews;
import com.lorrelix.softkeyboard.view.NightAdjustView;
import com.lorrelix.softkeyboard.view.NightAdjustViewFactory;
import com.lorrelix.view.FocusChangeListener;
import com.lorrelix.view.KeyboardEditText;
import access.InputAccessState;
import emoji.EmojiListener;
import app.keyboard.language.ArabicKeyboardHelper;
import java.util.ArrayList;
import java.util.List;

public abstract class LorrelixSoftKeyboard extends SoftKeyboardSwipeListener implements ExpressionEventListener, FocusChangeListener, OnResultListener, EmojiListener.EmojiListenerCallback {

    private boolean enTransliterateEnabled;
    private int candidateState;
    private int candidateMode;
    private SuggestionDeleteLayout suggestionDeleteLayout;
    private Handler handler;
    private Dialog dialog;
    private EmojiListener emojiListener;
    private PopupWindow tipPopup;
    private PopupWindow clipPopup;
    private FrameLayout frameLayout;
    private boolean emojiCombineActive;
    /**
     * One-shot marker checked and reset in updateComposingText.
     */
    private boolean isFromFontHelper;
    private boolean inputViewDirty;
    private ExpressionBoardController picController;
    protected CandidateManager candidateController;
    private Transliterator candidateController2;
    private MiniSettingViews miniSettingView;
    private HeightChangePopup orientationPanel;
    private ConnectivityManager connectivityManager;
    private boolean networkConnected;
    private List pendingItems = new ArrayList<>();
    private int composeCount = 0;
    private Long fontHelperOpenedAt;
    private int lastSelectionStart = -1;
    private int lastSelectionEnd = -1;

    /**
     * Full reset. The basic variant below leaves out reattaching emoji combine and dismissing the
     * calculator.
     */
    public void resetKeyboardLayout() {
        if (keyboardContainer == null) {
            return;
        }
        dismissTipPopup();
        removeMiniSettingView();
        removeNightAdjustView();
        attachEmojiCombine();
        resetCandidateBar();
        applyImeType(currentSwitchInfo.imeType);
        InputCursorHelper.getInstance().setCursorMode(false);
        removeLayoutSelect();
        removeEnFrView(false);
        dismissArabicSwap(false);
        dismissCalculator();
    }

    /**
     * Other panels are closed before the font helper is shown, so only one panel holds the input
     * area.
     */
    public void openFontHelper() {
        if (isSearchShown()) {
            closeSearch(false);
        }
        closeTranslate(true, true);
        refreshStatus(true, true);
        hideInputHelperViews(true);
        hideEmojiSearch(false, true);
        if (fontHelperView != null && !fontHelperView.isInitialized()) {
            fontHelperView.init(this, getInputContainer());
        }
        if (fontHelperView == null) {
            return;
        }
        fontHelperView.setVisibility(View.VISIBLE);
        fontHelperView.show();
        if (anchorView != null) {
            anchorView.setVisibility(View.VISIBLE);
        }
        if (fontHelperView != null) {
            fontHelperView.refresh();
        }
        translateFlag = true;
        PrefsUtils.putBoolean(this, "IS_FONT_HELPER_OPEN", true);
        if (getToolbarView() != null && getToolbarView().getFontHelperView() != null) {
            getToolbarView().getFontHelperView().setOpened(true);
        }

        // This checks right after show(), so it picks the transliterate view only if the helper
        // reports itself active.
        if (isFontHelperShown()) {
            fontHelperView.showTransliterate();
        } else {
            fontHelperView.showDefault();
        }
        if (getKeyboardSwitcher() != null) {
            updateFontForKeyboard(getKeyboardSwitcher().getCurrentKeyboardId());
        }

        emojiListener.onViewShown("FontHelperView");
        // Time in epoch milliseconds.
        fontHelperOpenedAt = System.currentTimeMillis();
        if (miniSettingView != null && miniSettingView.getVisibility() == View.VISIBLE) {
            miniSettingView.refreshIcons();
        }
    }

    /**
     * A key with suffix text also places that suffix as composing text with cursor position 0,
     * after the key's own text is handled.
     */
    @Override
    public void onKeyText(KeyboardProvider.KeyboardKey key, CharSequence text) {
        if (!TextUtils.isEmpty(key.suffixText)) {
            candidateController.onText(key, text);
            updateComposingText(key.suffixText, 0);
            onTextChanged(key.suffixText, 0);
        } else {
            candidateController.onText(key, text);
        }
    }

    @Override
    protected boolean shouldBlockCandidates() {
        return false;
    }

    /**
     * Same as resetKeyboardLayout but keeps the emoji combine view and the calculator as they are.
     */
    public void resetKeyboardLayoutBasic() {
        if (keyboardContainer == null) {
            return;
        }
        dismissTipPopup();
        removeMiniSettingView();
        removeNightAdjustView();
        resetCandidateBar();
        applyImeType(currentSwitchInfo.imeType);
        InputCursorHelper.getInstance().setCursorMode(false);
        removeLayoutSelect();
        removeEnFrView(false);
        dismissArabicSwap(false);
    }

    @Override
    public boolean isFontHelperShown() {
        return fontHelperView != null && fontHelperView.isActive();
    }

    /**
     * Any open language popup is dismissed first, so only one popup is kept in clipPopup. The
     * event is reported only when the popup is actually shown.
     */
    public void showGlobalLangPopup(int x, int y, String entry) {
        dismissLanguagePopup(false);
        if (keyboardContainer != null) {
            clipPopup = new GlobalLangPopup(this, this);
            clipPopup.showAtLocation(keyboardContainer, Gravity.LEFT | Gravity.TOP, x, y);
            new EventTracker(getApplication())
                    .event("On_Global_Key")
                    .param("Entry", entry)
                    .report();
        }
    }

    @Override
    public void onKeyboardSet(@NonNull SoftKeyboard2 keyboard, @Nullable SoftKeyboard2 oldKeyboard) {
        // Commit any pending English top candidate before the new keyboard's state replaces it.
        super.onKeyboardSet(keyboard, oldKeyboard);
        if (isEnglishMode()) {
            getFloatingHelper().commitTopCandidate();
        }
        // The leave hook runs only when the keyboard id actually changes, not when the same
        // keyboard is set again.
        if (oldKeyboard != null && !keyboard.getKeyboardId().equals(oldKeyboard.getKeyboardId())) {
            onPreviousKeyboardLeft(oldKeyboard);
        }
        HandWriteConfig.INSTANCE.updateKeyboard(getKeyboardView(), keyboard, this);
        candidateController.onKeyboardChanged();
        ImeRuntime.currentKeyboardId = keyboard.getKeyboardId();
        SlideManager.getInstance().setSlideSupported(keyboard.layoutConfig.supportsSlide());
        KeyboardGuideManager.getInstance(this).refreshSlideGuide();
        KeyboardGuideManager.getInstance(this).refreshLanguageGuide();
        KeyboardGuideManager.getInstance(this).refreshSwitchGuide();
        KeyboardGuideManager.getInstance(this).refreshEmojiGuide();
        updateFontForKeyboard(keyboard.getKeyboardId());
        updateTranslateCandidate();
        if (currentSwitchInfo != null) {
            candidateState = currentSwitchInfo.imeType;
        }
        KeyboardConfig keyboardConfig = keyboard.getConfig();
        GlobalLangDownload.INSTANCE.check(keyboardConfig);
        // Symbol-only keyboards report -10 and number-only keyboards report -1 as the first
        // argument, in place of the ime index. Only full keyboards go on to sync keyboard state.
        if (keyboardConfig.isSymbolOnly() || keyboardConfig.isNumberOnly()) {
            if (currentSwitchInfo != null) {
                notifyKeyboardChanged(keyboardConfig.isSymbolOnly() ? -10 : -1, keyboard.getKeyboardId(),
                        currentSwitchInfo.getImeIndex(), isEnglishMode(), keyboard.getLayoutName());
            }
        } else {
            if (currentSwitchInfo != null) {
                if (isEnglishMode()) {
                    notifyKeyboardChanged(-1, keyboard.getKeyboardId(), currentSwitchInfo.getImeIndex(), true,
                            keyboard.getLayoutName());
                } else {
                    notifyKeyboardChanged(currentSwitchInfo.getImeIndex(), keyboard.getKeyboardId(),
                            currentSwitchInfo.getImeIndex(), false, keyboard.getLayoutName());
                }
            }
            syncKeyboardState(true);
        }
        // With Arabic support, the translate flag is cleared in English mode, and outside it only
        // when the translate submit button is visible.
        if (ArabicKeyboardHelper.supportsArabic()) {
            if (!isEnglishMode()) {
                if (translateView != null && translateView.isSubmitVisible()) {
                    translateFlag = false;
                }
            } else {
                translateFlag = false;
            }
        }
        ArabicKeyboardHelper.updateForEditor(keyboard, getCurrentInputEditorInfo());
        if (isEnglishMode()) {
            getFloatingHelper().onResume();
        } else {
            if (null != candidateController2) {
                candidateController2.onPause();
            }
        }
        onEditFocusChanged(KeyboardEditText.getIsFocus());
        if (keyboard.supportsCursor()) {
            CursorKeyHelper.attach(keyboard);
        }
        EngineFlags engineFlags = EngineFlags.getInstance(this);
        engineFlags.setEngineType(keyboard.getEngineType());
        // For engine type 2, each lower-case letter key maps its whole key text to the engine, and
        // the upper-case code gets an upper-cased copy. For example, key text "ab" on 'a' also
        // gives "AB" on 'A'. Key codes are cast to short, so they must fit in 16 bits.
        if (keyboard.getEngineType() == 2) {
            for (KeyboardProvider.KeyboardKey key : keyboard.getKeys()) {
                // 支持多语言键盘的 key_text 字段传多个字符，然后输入的时候既有大写也有小写
                if (CharCaseUtils.isLowerCaseLetter(key.codes[0])) {
                    engineFlags.setKeyChars((short) key.codes[0], key.keyText.toCharArray());
                    // "latin9" upper-cases through CharCaseUtils, and other imes use
                    // String.toUpperCase, which follows the default locale.
                    if ("latin9".equals(getCurrentImeName())) {
                        engineFlags.setKeyChars((short) CharCaseUtils.toUpperCaseCode(key.codes[0]),
                                CharCaseUtils.toUpperCase(key.keyText.toCharArray()));
                    } else {
                        engineFlags.setKeyChars((short) CharCaseUtils.toUpperCaseCode(key.codes[0]),
                                key.keyText.toUpperCase().toCharArray());
                    }
                } else if (!TextUtils.isEmpty(key.keyText) && key.codes[0] == 46) {
                    // '.' key carries its own character set
                    engineFlags.setSymbolChars((short) key.codes[0], key.keyText.toCharArray());
                }
            }
        }
        // Slide data is built in one of two shapes, char or string, chosen by the candidate
        // controller's mode. Nearby-key mappings are then added on top of it.
        if (SlideManager.getInstance().isSlideEnabled()) {
            if (candidateController.isCharSlideMode()) {
                char[] classes = SlideState.collectChars(keyboard, code -> isCharSlideKey(code));
                double[] values = SlideState.collectCharCoordinates(keyboard, code -> isCharSlideCoordKey(code));
                short[] indexValue = SlideState.collectShortCodes(keyboard, code -> isCharSlideIndexKey(code));
                EngineFlags.getInstance(this).setSlideCharKeys(classes, indexValue, values);
            } else {
                String[] classes = SlideState.collectStrings(keyboard, code -> isStringSlideKey(code));
                double[] values = SlideState.collectStringCoordinates(keyboard, code -> isStringSlideCoordKey(code));
                int[] indexValue = SlideState.collectIntCodes(keyboard, code -> isStringSlideIndexKey(code));
                EngineFlags.getInstance(this).setSlideStringKeys(classes, indexValue, values);
            }
            List<Pair<Short, char[]>> list = KeyMapUtils.parsePairs(keyboardConfig.getNearbyKeyMap());
            for (int i = 0; i < list.size(); i++) {
                EngineFlags.getInstance(this).addKeyMapping(list.get(i).first, list.get(i).second);
            }
        }
        // With no switch info, the saved ime falls back to the Arabic ime code.
        if (currentSwitchInfo != null) {
            PrefsUtils.putInt("SELECTED_IME", currentSwitchInfo.imeType);
        } else {
            PrefsUtils.putInt("SELECTED_IME", ArabicKeyboardHelper.getArabicImeCode());
        }

        // Keys and layout are pushed to the engine only at the end, after every flag above has
        // been set.
        EngineFlags.getInstance(this).applyKeys();
        EngineFlags.getInstance(this).applyLayout();
    }

    public void applyPreviewSkin(boolean needApplySkin) {
        if (backgroundView == null) {
            return;
        }
        // The night overlay is hidden during a skin preview.
        backgroundView.setVisibility(View.GONE);
        resetKeyboardLayout();
        if (getKeyboardView() == null) {
            return;
        }
        // The preview background is replaced only when the view already has one.
        if (needApplySkin && getKeyboardView().getPreviewTextBackground() != null) {
            getKeyboardView().setPreviewTextBackground(
                    SkinManager.getDrawable(this, "bkg_preview.png", R.drawable.keyboard_key_feedback));

        }
        getKeyboardView().setPreviewTextColor(SkinManager.getColor("color_preview_text", -10971404));
    }

    /**
     * One-hand mode is saved and turned off, and the keyboard reloaded, before the panel is
     * measured, so it sizes against the full-width keyboard.
     */
    public void showOrientationPanel() {
        int height = 0;
        boolean openState = OneHandConfig.getInstance().isOpen();
        if (openState) {
            OneHandConfig.savePosition(OneHandConfig.getInstance().getPosition());
            OneHandConfig.getInstance().setImeOneHandPosition(0);
            reloadKeyboard();
        }
        applyImeType(currentSwitchInfo.imeType);
        try {
            // Anchor height counts only while the anchor takes up space (not GONE).
            if (anchorView != null && anchorView.getVisibility() != View.GONE) {
                height = anchorView.getHeight();
            }
            orientationPanel = new HeightChangePopup(LorrelixSoftKeyboard.this, keyboardContainer, height, getResources().getConfiguration().orientation);
            orientationPanel.show();
        } catch (Exception e) {
        }
    }

    /**
     * The char is always sent through super first. The font helper only gets a copy.
     */
    @Override
    public void sendKeyChar(char charCode) {
        if (isFontHelperShown()) {
            super.sendKeyChar(charCode);
            fontHelperView.setKeyChar(charCode);
        } else {
            super.sendKeyChar(charCode);
        }
    }

    @Override
    public void positionSuggestionDelete(int x, int y, boolean isIcon) {
        if (suggestionContainer == null) {
            return;
        }
        // Icon taps never position the delete layout.
        if (isIcon) {
            return;
        }
        View deleteRootView = suggestionContainer.findViewById(R.id.suggest_root);
        if (deleteRootView != null) {
            SuggestionDeleteLayout layout = (SuggestionDeleteLayout) deleteRootView;
            // Gives the layout an offset measured from the bottom of the screen. For example,
            // y=1800 on a 2000px screen with a 150px container gives -200 + 150 = -50.
            int bottomOffset = y - getResources().getDisplayMetrics().heightPixels;
            layout.showAt(x, bottomOffset + suggestionContainer.getHeight());
        }

    }

    public void finishComposing() {
        if (candidateController != null) {

            candidateController.finishComposing();
        }
    }

    /**
     * The row is hidden before removal, so it does not stay visible if removal throws.
     */
    public void removeNumberRow() {
        try {
            if (keyboardContainer == null) {
                return;
            }
            View numberRow = keyboardContainer.findViewById(R.id.number_row_root);
            if (numberRow != null) {
                numberRow.setVisibility(View.GONE);
                keyboardContainer.removeView(numberRow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onLayoutChanged() {
    }

    @Override
    public void onKeyboardRefresh() {

        // The braceless outer if covers only this if/else chain. The board selection below runs
        // whether or not emoji combine is open.
        if (PrefsUtils.getBoolean("IS_EMOJI_COMBINE_OPEN", false))
            if (fontHelperView != null && fontHelperView.isInitialized()) {
                // Emoji combine is hidden when the font helper is active or the expression board
                // is not showing. Otherwise it is shown.
                if (fontHelperView.isActive()) {
                    hideEmojiCombine(true, true);
                } else if (picController != null && !picController.isShowing()) {
                    hideEmojiCombine(true, true);
                } else {
                    showEmojiCombine();
                }
            } else if (picController != null && !picController.isShowing()) {
                hideEmojiCombine(true, true);
            } else {
                showEmojiCombine();
            }
        if (picController != null) {
            picController.setBoardSelected(emojiCombineActive);
        }
    }

    public void clearDialog() {
        this.dialog = null;
    }

    public void setLatinKeyVisible(boolean isShow) {
        if (getKeyboardSwitcher() == null) {
            return;
        }
        KeyboardProvider provider = getKeyboardSwitcher().getKeyboard("latin");
        if (provider != null) {
            provider.setLatinVisible(isShow);
            if (getKeyboardView() != null) {
                getKeyboardView().reloadKeys();
            }
        }
    }

    @Override
    public void onKeyInput(final int primaryCode, final KeyboardProvider.KeyboardKey key, int multiTapIndex, int[] nearByKeyCodes, boolean fromUI) {
        // This key code is dropped before anything else, so it also leaves the suggestion delete
        // layout open, unlike every other key.
        if (primaryCode == -10086) {
            return;
        }

        removeSuggestionDeleteLayout();

        if (InputAccessState.isBlocked()) {
            return;
        }

        // Keys are ignored while the engine reports a non-zero init result, so nothing reaches the
        // candidate controllers.
        if (Engine.initResult != 0) {
            return;
        }
        // In English mode, keys go to the floating helper unless the font helper is open or a
        // search field has input.
        if (isEnglishMode() && !isSearchInputActive()) {
            if (isFontHelperShown()) {
                candidateController.onKey(primaryCode, key, multiTapIndex, nearByKeyCodes, fromUI);
                // The "not enabled" toast shows only once; the flag is set and saved so later keys
                // and later sessions skip it.
                if (!enTransliterateEnabled) {
                    ToastUtils.show(BaseApp.appContext, R.string.transliterate_not_enable);
                    enTransliterateEnabled = true;
                    //保存该状态
                    PrefsUtils.putBoolean(this, "IS_EN_TRANSLITERATE_ENABLE", true);
                }
            } else {
                getFloatingHelper().onKey(primaryCode, key, multiTapIndex, nearByKeyCodes, fromUI);
            }
        } else {
            candidateController.onKey(primaryCode, key, multiTapIndex, nearByKeyCodes, fromUI);
        }
        // Shift state is updated after the key has been routed, so the handler sees the shift that
        // applied when the key was pressed.
        updateShiftAfterKey(primaryCode);

        // Any failure while removing the pasted view is swallowed, so it cannot undo the key that
        // was just handled.
        try {
            removePastedView();
        } catch (Exception e) {
        }
    }

    public void dismissExpressionBoard() {
        if (picController != null) {
            picController.dismiss();
        }
    }

    public void addKzRow() {
        if (keyboardContainer == null) {
            return;
        }
        // The row is sized from the input root's current height, so it must be called after
        // layout.
        int height = getInputRootView().getHeight();
        KzRowView view = KzRowViewFactory.create(getApplicationContext(), keyboardContainer, height);
        view.bind(view, this);
        keyboardContainer.addView(view);
        removeMiniSettingView();
    }

    @Override
    public void toggleEmojiCombine() {
        // Hiding also resets the combine layout's state. Showing adds a hint.
        if (emojiCombineView != null) {
            if (emojiCombineView.getVisibility() != View.VISIBLE) {
                showEmojiCombine();
                showEmojiCombineHint();
            } else {
                hideEmojiCombine(false, false);
                EmojiCombineLayout.reset();
            }
        }
    }

    @Override
    protected boolean hasTranslateCandidates() {
        if (ArabicKeyboardHelper.supportsArabic() && translateView != null && translateView.isSubmitVisible()) {
            return true;
        }
        return false;
    }

    public void redrawKeyboard() {
        KeyboardView keyboardView = getKeyboardView();
        if (keyboardView != null) {
            keyboardView.invalidateAllKeys();
        }
    }

    public void attachEmojiCombine() {
        if (picController == null) {
            return;
        }
        picController.removeBoard(keyboardContainer);
        if (emojiCombineView != null && emojiCombineView.getVisibility() == View.VISIBLE) {
            hideEmojiCombine(true, false);
        }
        // Mode 7 is switched to keyboard mode 3 once the board is removed.
        if (candidateMode == 7) {
            setKeyboardMode(3);
        }
    }

    public void dismissKeyboard() {
        hideKeyboard();
    }

    public void removeLayoutSelect() {
        if (keyboardContainer != null) {
            View layoutSelectRoot = keyboardContainer.findViewWithTag("LayoutSelect");
            keyboardContainer.removeView(layoutSelectRoot);
        }
    }

    @Override
    public void onInputRestart() {
        if (getKeyboardView() == null) {
            return;
        }
        // An active search restarts from "from_first" with empty text before suggestions are
        // cleared.
        if (candidateController.isSearching()) {
            candidateController.setSearchSource("from_first");
            candidateController.setSearchText("");
        }

        // Suggestions are cleared, then refreshed for an empty state.
        candidateController.clearSuggestions();
        candidateController.updateSuggestions(0, false);
        if (isEnglishMode()) {
            getFloatingHelper().commitTopCandidate();
        }
    }

    /**
     * A call triggered by the font helper itself is not echoed back to it. The flag is cleared on
     * every call, so it suppresses only one update.
     */
    @Override
    public void updateComposingText(CharSequence text, int newCursorPosition) {
        if (!isInputViewShown()) {
            return;
        }
        if (isFontHelperShown()) {
            if (!isFromFontHelper) {
                super.updateComposingText(text, newCursorPosition);
                fontHelperView.setComposingText(text.toString());
            }
            isFromFontHelper = false;
        } else {
            super.updateComposingText(text, newCursorPosition);
        }
    }

    public void commitExpression(String text) {
        onTextChanged(text, 1);
        candidateController.refreshSuggestions(0, false);
    }

    public void dismissQuickText() {
        if (keyboardContainer == null) {
            return;
        }
        if (quickToolContainer != null) {
            if (quickToolContainer.isShowing()) {
                quickToolContainer.dismiss();
            }
        }
        QuickLayout quickLayout = (QuickLayout) keyboardContainer.findViewById(R.id.quick_text_root);
        if (quickLayout != null) {
            keyboardContainer.removeView(quickLayout);
        }
    }

    public void addNightAdjustView() {
        if (keyboardContainer == null) {
            return;
        }
        // A new view is created and added only when none is in the container yet, so repeated
        // calls never stack views.
        NightAdjustView view = null;
        NightAdjustView nightAdjustView = (NightAdjustView) keyboardContainer.findViewById(R.id.night_adjust_root_view);
        if (null == nightAdjustView) {
            int curScreenHeight = getInputRootView().getHeight();
            view = NightAdjustViewFactory.create(getApplicationContext(), keyboardContainer, curScreenHeight);
            view.bind(view, this);
        }
        if (view != null) {
            removeMiniSettingView();
            // Added as the last child, so it draws above the other keyboard views.
            keyboardContainer.addView(view, keyboardContainer.getChildCount());
        }
    }

    @Override
    public void onCalculatorResult(int index, String text, String express) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        // The batch edit makes the editor see the removal of the typed expression and the commit
        // of the result as one change.
        ic.beginBatchEdit();
        // replace the typed expression with the chosen text
        deleteSurrounding(express.length(), 0);
        commitExpression(text);
        ic.endBatchEdit();
        // Index 0 is reported as "result" and any other index as "expression".
        String from = index == 0 ? "result" : "expression";
        new EventTracker(getApplicationContext())
                .event("On_Calculator_Key")
                .param("Suggestion", from)
                .report();
    }

    public void sendGif(Gif gif, boolean isFromGifBoard) {
        ImageSendKt.sendGif(gif, this, isFromGifBoard);
    }

    public void refreshStatus(boolean isTemporary, boolean isCheckStatus) {
        setQuickToolOpen(isTemporary, isCheckStatus, false, false);
    }

    /**
     * The overlay is black with the night alpha as the ARGB alpha byte. For example, alpha "80"
     * gives "#80000000", half-transparent black.
     */
    public void applyBackgroundSkin() {
        if (backgroundView == null) {
            return;
        }
        try {
            String alpha = ViewHelper.toAlphaHex(ViewHelper.getNightAlpha());
            backgroundView.setBackgroundColor(Color.parseColor("#" + alpha + "000000"));
            // At alpha "00" the overlay is invisible anyway, so it is hidden rather than drawn.
            if ("00".equals(alpha)) {
                backgroundView.setVisibility(View.GONE);
            } else {
                backgroundView.setVisibility(View.VISIBLE);
            }
            if (getKeyboardView() != null) {
                Drawable drawable = SkinManager.getDrawable(this, "bkg_preview.png", R.drawable.keyboard_key_feedback);
                drawable.setColorFilter(ViewHelper.getNightColorFilter());
                getKeyboardView().setPreviewTextBackground(drawable);
                getKeyboardView().setPreviewTextColor(SkinManager.getColor("color_preview_text", -10971404));
            }
            applyNightMode();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCancel() {
    }
}
