package com.lorrelix.ime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.CounterUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.ViewHelper;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.common.util.ViewUtils;
import com.lorrelix.imagelibrary.ImageLoader;
import com.lorrelix.ime.cursor.CursorManager;
import com.lorrelix.ime.cursor.InputCursorHelper;
import com.lorrelix.ime.lang.GlobalLangHelper;
import com.lorrelix.ime.pic.ExpressionBoardController;
import com.lorrelix.ime.view.KeyboardPopup;
import com.lorrelix.ime.view.KeyboardViewContainerView;
import com.lorrelix.ime.view.LayoutSelectView;
import com.lorrelix.ime.view.LayoutSelectViewFactory;
import com.lorrelix.ime.view.SuggestionDeleteLayout;
import com.lorrelix.ime.view.TranslateCandidateView;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.keyboard.floating.FloatingKeyboardHelper;
import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.pic.tenor.GifSearchView;
import com.lorrelix.quicktext.QuickLayout;
import com.lorrelix.quicktext.QuickLayoutFactory;
import com.lorrelix.setting.OnResultListener;
import com.lorrelix.softkeyboard.KeyboardGuideManager;
import com.lorrelix.softkeyboard.MiniSettingAdTools;
import com.lorrelix.softkeyboard.SoftKeyboard2;
import com.lorrelix.softkeyboard.replacefont.FontHelperView;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.ExpressSkin;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.toolbar.QuickToolContainer;
import com.lorrelix.softkeyboard.translate.TranslateManager;
import com.lorrelix.softkeyboard.view.HeightChangePopup;
import com.lorrelix.softkeyboard.view.KzRowGuideView;
import com.lorrelix.softkeyboard.view.KzRowGuideViewFactory;
import com.lorrelix.softkeyboard.view.MiniSettingDragCallback;
import com.lorrelix.softkeyboard.view.MiniSettingViewFactory;
import com.lorrelix.softkeyboard.view.MiniSettingViews;
import com.lorrelix.softkeyboard.view.NumberRowView;
import com.lorrelix.softkeyboard.view.NumberRowViewFactory;
import com.lorrelix.util.ClipboardUtil;
import com.lorrelix.util.DpUtils;
import com.lorrelix.view.FocusChangeListener;
import com.lorrelix.view.candidate.CustomCandidateView;
import com.lorrelix.view.common.LabelView;
import java.util.List;
import menu.MenuHandler;
import panel.EmojiListener;
import tracking.Tracker;

/**
 * Input method base that adds panel handling on top of swipe handling: mini settings, quick tool,
 * translate, quick text, font helper and the mode-40 composing label. The open state of the quick
 * tool, translate and font helper panels lives in preferences, so the closing code checks those
 * flags before acting.
 */
public abstract class LorrelixSoftKeyboard extends SoftKeyboardSwipeListener implements ExpressionEventListener, FocusChangeListener, OnResultListener,
        EmojiListener.EmojiListenerCallback {

    private int lastShiftMode;

    private SuggestionDeleteLayout suggestionDeleteLayout;

    private Handler handler;

    private Dialog dialog;

    private EmojiListener emojiListener;

    private PopupWindow globalLangPopup;

    private KeyboardPopup popupWindow;

    private ExpressionBoardController picController;

    protected CandidateManager candidateController;

    private SubCandidateController candidateController2;

    private MiniSettingViews miniSettingView;

    private HeightChangePopup orientationPanel;

    private AlertDialog alertDialog;

    private PopupWindow tipPopupWindow;

    private ConnectivityManager connectivityManager;

    private boolean candidateShown;

    /**
     * 字体助手打开次数
     */
    private int fontHelperOpenCount = -1;

    /**
     * The guide is shown while the stored flag is unset or true, and at most one guide view is
     * present at a time. Adding it is posted to the container's queue, so it runs after the
     * current call.
     */
    private void showKzRowGuide() {
        if (keyboardContainer == null) return;
        if (PrefsUtils.getBoolean(this, "IS_SHOW_KZ_ROW_GUIDE", true)) {
            KzRowGuideView kzRowGuideView = keyboardContainer.findViewById(R.id.kz_row_guide_root);
            if (kzRowGuideView != null) return;
            keyboardContainer.post(this::addKzRowGuide);
        }
    }

    private void showBottomView() {
        bottomView.setVisibility(View.VISIBLE);
    }

    private void showMiniSetting() {
        if (keyboardContainer == null || getKeyboardLayout() == null) return;
        resetStandardKeyboard3();
        closeSearchPanel();
        if (miniSettingView == null) {
            miniSettingView = MiniSettingViewFactory.create(getApplicationContext(), keyboardContainer, getKeyboardLayout());
            miniSettingView.init(miniSettingView, this, new MiniSettingDragCallback());
            keyboardContainer.addView(miniSettingView, keyboardContainer.getChildCount());
        }

        // addView throws if the view already has a parent, so it is detached first. Re-adding it
        // at the current child count puts it last, drawn above every other panel. On first
        // creation this just moves the view that was attached a moment earlier.
        ViewParent parent = miniSettingView.getParent();
        if (parent != null) ((ViewGroup) parent).removeView(miniSettingView);
        if (keyboardContainer != null) keyboardContainer.addView(miniSettingView, keyboardContainer.getChildCount());

        stopAnimatorBack();
        InputCursorHelper.getInstance().setEnabled(true);

        new EventTracker(getApplicationContext()).event("onClickButtonToMiniSetting").report();
        new EventTracker(getApplicationContext()).event("OpenMiniSettingView").report();
    }

    private void addKzRowGuide() {
        int height = getKeyboardLayout().getHeight();
        KzRowGuideView view = KzRowGuideViewFactory.create(getApplicationContext(), keyboardContainer, height);
        view.bind(view, this);
        keyboardContainer.addView(view);
    }

    /**
     * Hides the quick tool and stores it as closed. With isCheckStatus it does nothing when the
     * stored flag already says closed. isFromEmoji skips the keyboard layout reset, and
     * isTemporary is passed on to the panel-closed listener.
     */
    public void setQuickToolOpen(boolean isTemporary, boolean isCheckStatus, boolean isFromEmoji, boolean isFromQuickTool) {
        if (isCheckStatus && !PrefsUtils.getBoolean(this, "IS_QUICK_TOOL_OPEN_V1", false)) {
            return;
        }
        if (isFromQuickTool) resetQuickToolState();
        if (!isFromEmoji) resetKeyboardLayout();
        if (bottomView != null) {
            bottomView.setVisibility(View.GONE);
        }
        if (quickToolContainer != null) quickToolContainer.setVisibility(View.GONE);
        PrefsUtils.putBoolean(this, "IS_QUICK_TOOL_OPEN_V1", false);
        emojiListener.onPanelClosed("QuickToolContainer", isTemporary);
        if (keyboardContainer != null)
            KeyboardGuideManager.getInstance(this).dismissQuickToolGuide(keyboardContainer);
    }

    /**
     * The paste is tracked even when the clip is empty. The pasted view is removed and the
     * clipboard cleared in every case, and suggestions are cleared only before a real commit.
     */
    private void handleFloatingPaste(String cp, View view) {
        new EventTracker(BaseApp.sContext).event("PastedEvent").put("name", "点击悬浮提示").report();
        if (!TextUtils.isEmpty(cp)) {
            clearSuggestions();
            commitExpression(cp);
        }
        removePastedView();
        ClipboardUtil.getInstance().clear();
    }

    @Override
    public void onCloseRequested() {
        closeInputViews(false);
    }

    public void showNumberRow() {
        if (keyboardContainer == null || getKeyboardLayout() == null) return;
        getKeyboardLayout().getHeight();
        NumberRowView numberRowView = NumberRowViewFactory.create(this, keyboardContainer, getKeyboardLayout());
        numberRowView.bind(numberRowView, this);
        keyboardContainer.addView(numberRowView);
        // The row is refreshed only after it is attached to the container.
        refreshNumberRow();
    }

    public void setLanguageIndexes(int arabicIndex, int englishIndex) {
        arabicPosition = arabicIndex;
        englishPosition = englishIndex;
    }

    public void closeSearchAndRestore() {
        closeSearch(true);
    }

    @Override
    public void onMenuItemSelected(LabelView labelView) {
        resetStandardKeyboard3();
        if (labelView.getId() != R.id.language_1) {
            if (candidateController2 != null) {
                candidateController2.onPause();
            }
        }
        KeyboardGuideManager.getInstance(this).dismissMiniSettingGuide();
        KeyboardGuideManager.getInstance(this).dismissVoiceGuide();
        KeyboardGuideManager.getInstance(this).dismissTranslateGuide();
        KeyboardGuideManager.getInstance(this).dismissJoinKeyGuide();
        KeyboardGuideManager.getInstance(this).dismissDoubleSpaceGuide();
        KeyboardGuideManager.getInstance(this).dismissEnterLongPressGuide();
        // With no local config, the global language item opens the popup instead of acting. Its
        // bounds are relative to the candidate view, so the view's screen position is added to get
        // screen coordinates.
        if (labelView.getId() == R.id.language_global && GlobalLangHelper.Companion.getInstance().getLocalConfig() == null) {
            final Rect rect = labelView.getBounds();
            int[] location = new int[2];
            getCandidateView().getLocationOnScreen(location);
            showGlobalLangPopup(rect.left + location[0], rect.top + location[1], "click");
            return;
        }
        // An enabled item whose config is neither downloaded nor updatable also opens the popup.
        if (labelView.getId() == R.id.language_global && labelView.isEnabled()) {
            KeyboardConfig keyboardConfig = getKeyboardConfig();
            if (!keyboardConfig.isDownloaded() && !keyboardConfig.isUpdatable()) {
                final Rect rect = labelView.getBounds();
                int[] location = new int[2];
                getCandidateView().getLocationOnScreen(location);
                showGlobalLangPopup(rect.left + location[0], rect.top + location[1], "click");
                return;
            }
        }
        // MenuHandler gets the first chance at the item. When it reports the item handled, neither
        // the superclass nor the switch below sees it.
        if (MenuHandler.INSTANCE.handle(this, labelView)) {
            return;
        }
        super.onMenuItemSelected(labelView);
        switch (labelView.getId()) {
            case R.id.collapse:
                trackPanelClick("收起键盘");
                onCloseRequested();
                break;
            case R.id.close_button:
                trackPanelClick("close_btn");
                if (candidateController != null) candidateController.reset();
                getCandidateView().hideCandidates();
                break;
            case R.id.calculate:
                trackPanelClick("计算器");
                showCalculateView();
                break;
            case R.id.setting:
                trackPanelClick("设置");
                removeMiniSettingView();
                removeNumberRow();
                removeCursorRow();
                removeNightAdjustView();
                dismissTipPopup();
                removeEnFrView(false);
                dismissArabicSwap(false);
                this.dismissTipPopup();
                if (keyboardContainer != null) {
                    // The listener removes itself on its first call, so the check runs once, on
                    // the next frame. Returning true lets that frame draw.
                    keyboardContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            keyboardContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                            // 已有迷你设置面板时不再弹出
                            if (getMiniSettings(LorrelixSoftKeyboard.this) == null) {
                                resetStateFor(LorrelixSoftKeyboard.this);
                                getCandidateView().selectMenuItem(R.id.setting);
                                MiniSettingAdTools.INSTANCE.getInstance().refresh();
                            } else {
                                resetKeyboardLayout();
                            }
                            return true;
                        }
                    });
                }
                break;
            case R.id.left_emoji:
            case R.id.left_button:
            case R.id.right_button:
                trackPanelClick("candidate_emoji");
                // Any first candidate is committed before the list is cleared.
                if (!CandidateManager.isEmptyCandidate(this, candidateController)) {
                    if (candidateController.hasCandidates()) candidateController.commitFirst("from_first");
                    candidateController.clearCandidates();
                }
                getCandidateView().hideCandidates();
                finishCandidateInput();
                Tracker.report(this, "候选");
                break;
            case R.id.emoji:
                trackPanelClick("表情");
                resetKeyboardLayout();
                removeMiniSettingView();
                removeNumberRow();
                removeCursorRow();
                // While boom text is showing, the emoji search is hidden first and the layout
                // change is posted, so it runs after this call returns rather than in the same
                // pass.
                if (isBoomTextShowing()) {
                    hideEmojiSearch(false, false);
                    keyboardContainer.post(this::applyLayoutChange);
                } else {
                    applyLayoutChange();
                }
                Tracker.report(this, "按钮");
                break;
            case R.id.gif:
                trackPanelClick("gif");
                resetKeyboardLayout();
                removeNumberRow();
                removeCursorRow();
                showGifBoard();
                new EventTracker(this).event("GifEvent").put("from", "gifboard").report();
                break;
            case R.id.candidate_paste:
                trackPanelClick("剪切板");
                showQuickLayout(true);
                break;
            case R.id.pinyin_expand:
                showCandidatePopup();
                break;
            case R.id.transliterate:
                trackPanelClick("Translate");
                // This acts as a toggle keyed on the stored open flag. The close path breaks
                // early, so the "transliterate" event is reported only on the open path, including
                // when translation is not available.
                if (PrefsUtils.getBoolean(this, "IS_TRANSLATE_OPEN_V10", false)) {
                    closeTranslate(false, true);
                    TranslateManager.getInstance().trackOnOff(false);
                    break;
                }
                if (TranslateManager.getInstance().isNoneType()) {
                    ToastUtils.show(this, R.string.translate_current_not_available);
                } else {
                    showTranslateCandidate();
                    TranslateManager.getInstance().trackOnOff(true);
                    TranslateManager.getInstance().trackAppPackage(false, getStartPackage());
                }
                new EventTracker(this).event("transliterate").put("startPackage", getStartPackage()).report();
                break;
            case R.id.font_helper_icon:
                trackPanelClick("fontHelper");
                if (PrefsUtils.getBoolean(this, "IS_FONT_HELPER_OPEN", false)) {
                    hideFontHelper(false, true);
                    new EventTracker(this).event("FontHelper").put("openStatus", "关闭").report();
                } else {
                    openFontHelper();
                    // -1 marks the count as not yet loaded. The stored value is read once; after
                    // that only the in-memory copy is incremented here.
                    if (fontHelperOpenCount == -1) {
                        fontHelperOpenCount = CounterUtils.getInt(this, "FONT_HELPER_OPEN_TIME", 0);
                    }
                    fontHelperOpenCount += 1;
                    // Failures in the open hook are swallowed so the open event below is still
                    // reported.
                    try {
                        onFontHelperOpened();
                    } catch (Throwable throwable) {
                    }
                    new EventTracker(this).event("FontHelper").put("openStatus", "打开").report();
                }
                break;
            default:
                break;
        }
    }

    public void commitText2(String text) {
        // A single separator character padded with whitespace is committed trimmed, e.g. " , "
        // becomes ",". Any other text is committed as given. Candidate 0 is selected afterwards in
        // every case.
        if (!TextUtils.isEmpty(text) && text.trim().toCharArray().length == 1 && CursorManager.getInstance().isSeparator(text.trim().charAt(0))) {
            super.onTextChanged(text.trim(), 1);
        } else {
            super.onTextChanged(text, 1);
        }
        candidateController.selectCandidate(0, false);
    }

    public void commitTextWithSpace(String text) {
        try {
            // Adds one trailing space unless one is already there: "hello" becomes "hello ", and
            // "hello " stays as it is. If the check throws, the text is committed unchanged.
            if (!text.endsWith(" ")) {
                text += " ";
            }
            commitText2(text);
        } catch (Exception e) {
            commitText2(text);
        }
    }

    /**
     * Composing text is finished before the search view is released and removed. The bottom view
     * is hidden with its height set back to WRAP_CONTENT. Popup views are dismissed only when
     * restoreCandidate is true.
     */
    public void closeSearch(boolean restoreCandidate) {
        if (keyboardContainer == null) return;
        finishComposing();
        GifSearchView gifSearchLayout = keyboardContainer.findViewById(R.id.search_root);
        if (gifSearchLayout != null) {
            gifSearchLayout.release();
            keyboardContainer.removeView(gifSearchLayout);
        }
        bottomView.setVisibility(View.GONE);
        bottomView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        InputCursorHelper.getInstance().setEnabled(false);
        ImageLoader.clearMemory(BaseApp.sContext);
        if (restoreCandidate) dismissPopupViews();
    }

    /**
     * Does nothing without an input connection.
     */
    public void sendKeyCode(int keyCode) {
        if (getCurrentInputConnection() != null) {
            sendDownUpKeyEvents(keyCode);
        }
    }

    /**
     * Candidates are hidden whether or not a dialog was showing. Exceptions are printed, not
     * thrown.
     */
    public void dismissDialog() {
        try {
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
                alertDialog = null;
            }
            getCandidateView().hideCandidates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void noOp() {

    }

    @Override
    public void onDismiss() {

    }

    /**
     * Returns null in English mode, so callers must handle null as well as an empty list.
     */
    public List<Candidate> getCandidates() {
        if (isEnglishMode()) {
            return null;
        }
        return candidateController.getCandidates();
    }

    /**
     * With isCheckStatus this is skipped when the stored flag already says closed. The flag is
     * cleared before the candidate bar is restored and the keyboard state refreshed.
     */
    public void closeTranslate(boolean isTemporary, boolean isCheckStatus) {
        if (isCheckStatus && !PrefsUtils.getBoolean(this, "IS_TRANSLATE_OPEN_V10", false)) return;
        if (bottomView != null) bottomView.setVisibility(View.GONE);
        if (translateView != null) {
            translateView.setVisibility(View.GONE);
            translateView.clearInput();
            if (candidateController2 != null) {
                candidateController2.onTranslateClosed();
            }
        }
        if (getCandidateView() != null && getCandidateView().getTransliterateIcon() != null) {
            getCandidateView().getTransliterateIcon().setChecked(false);
        }
        PrefsUtils.putBoolean(this, "IS_TRANSLATE_OPEN_V10", false);
        emojiListener.onPanelClosed("TranslateCandidateView", isTemporary);
        restoreCandidateBar();
        if (translateView != null) {
            setTranslateType(translateView.isFrancoActive());
            if (translateView.isInitialized()) translateView.resetState();
        }
        syncKeyboardState(false);
        refreshKeyboardState(imeState.getMode(), getKeyboardSwitcher().getCurrent().getMode(), imeState.getMode(), false, getKeyboardSwitcher().getCurrent().isFloating());
        if (miniSettingView != null && miniSettingView.getVisibility() == View.VISIBLE) {
            miniSettingView.refreshItems();
        }
    }

    public View getCandidateContainer() {
        return bottomView;
    }

    /**
     * Acts only when an expression board controller exists. The panel position update is posted so
     * it runs after the layout reset.
     */
    public void finishCandidateInput() {
        hideEmojiSearch(false, true);
        if (picController != null) {
            resetKeyboardLayout();
            if (isTranslateActive()) closeSearchAndRestore();
            keyboardContainer.post(this::updatePanelPosition);
        }
    }

    @Override
    public void onExpressionSelected(String face) {
        com.lorrelix.sound.SoundManager.getInstance().playClick(keyboardContainer);
        CharSequence sequence = textState.getTextBeforeCursor(2);
        // Looks two characters back. After a space the face gets only a trailing space; otherwise
        // it gets a space on both sides. With face "X", "ok " before the cursor gives "X ", and
        // "ok" gives " X ".
        commitExpression(!TextUtils.isEmpty(sequence) && sequence.toString().endsWith(" ") ? face + " " : " " + face + " ");
    }

    /**
     * Any failure, such as an empty list, yields an empty string instead of throwing.
     */
    public String getFirstCandidateText() {
        try {
            return candidateController.getCandidates().get(0).getText();
        } catch (Exception e) {
        }
        return "";
    }

    public void showLayoutSelect() {
        showLayoutSelectView(false);
    }

    public void showLayoutSelectView(boolean isFromGuide) {
        // The height below the candidate bar is the container background height minus the
        // candidate bar dimension, truncated, e.g. 900 - 120.5 = 779 px.
        LayoutSelectView layoutSelectView = LayoutSelectViewFactory.create(this, keyboardContainer, (int) (getContainerHeight() - getResources().getDimension(R.dimen.candidate_height)));
        layoutSelectView.setFromGuide(isFromGuide);
        if (isFromGuide) closeLayoutSelect();
        layoutSelectView.setOnLayoutClickListener(view -> onLayoutSelected(layoutSelectView, view));
    }

    @Nullable
    public FontHelperView getFontHelperView2() {
        return fontHelperView;
    }

    public void showQuickPanel() {
        showQuickLayout(false);
    }

    /**
     * Uses the background view's height, not the container's own. Returns 0 when there is no
     * container.
     */
    public int getContainerHeight() {
        KeyboardViewContainerView container = keyboardContainer;
        if (container != null) return container.getBkgView().getHeight();
        return 0;
    }

    public boolean isBottomViewVisible() {
        return bottomView != null && bottomView.getVisibility() == View.VISIBLE;
    }

    public void showQuickLayout(boolean isFromPaste) {
        if (keyboardContainer == null) return;
        resetStandardKeyboard3();
        if (candidateController != null) candidateController.clearCandidates();
        setInputMode(imeState.mode);
        dismissQuickText();
        resetKeyboardLayout();
        // Only a GONE bottom view is left out of the subtraction. An INVISIBLE one still takes its
        // height, e.g. 800 - 120 = 680 px.
        int height = keyboardContainer.getHeight();
        if (bottomView != null && bottomView.getVisibility() != View.GONE)
            height -= bottomView.getHeight();
        QuickLayout quickText = QuickLayoutFactory.create(getApplicationContext(), height, isFromPaste);
        keyboardContainer.addView(quickText);
        quickText.setSoftKeyboard(this);
        if (quickToolContainer != null && quickToolContainer.isInitialized()) quickToolContainer.selectClipboard(isFromPaste);
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        try {
            SoftKeyboard2 softKeyboard = getKeyboardSwitcher().getCurrent();
            EditorInfo editorInfo = getCurrentInputEditorInfo();
            // The IME action is picked in priority order: with focus and translation active it is
            // SEARCH; with focus and an initialized translate view not in Franco mode it is DONE;
            // otherwise the editor's own imeOptions, or 0 when there is no editor info. Losing
            // focus always falls back to the editor's options.
            int action = hasFocus && isTranslateActive() ? EditorInfo.IME_ACTION_SEARCH : hasFocus ? translateView != null && translateView.isInitialized() && !translateView.isFrancoActive() ?
                    EditorInfo.IME_ACTION_DONE : editorInfo == null ? 0 : editorInfo.imeOptions : editorInfo == null ? 0 : editorInfo.imeOptions;
            int editorInfoType = editorInfo != null ? editorInfo.inputType : EditorInfo.TYPE_NULL;
            softKeyboard.updateImeOptions(getResources(), action, getCurrentLanguage(), editorInfoType);
            // The Handler is created on the first focus change and reused. Clearing all its
            // pending work before posting means a burst of focus changes ends in a single
            // resetStandardKeyboard2 call, run after this method returns.
            if (handler == null) handler = new Handler();
            handler.removeCallbacksAndMessages(null);
            handler.post(this::resetStandardKeyboard2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public CandidateManager getCandidateController() {
        return candidateController;
    }

    public boolean isCandidateExpanded() {
        CustomCandidateView candidateView = getCandidateView();
        if (candidateView == null) return false;
        return candidateView.isExpanded();
    }

    /**
     * Both must be present. The field is cleared so a later call does nothing.
     */
    protected void removeSuggestionDeleteLayout() {
        if (candidateRoot != null && suggestionDeleteLayout != null) {
            candidateRoot.removeView(suggestionDeleteLayout);
            suggestionDeleteLayout = null;
        }
    }

    /**
     * Every other panel is closed as temporary before the quick tool is shown. The container is
     * initialized only once. Without a container the other panels are still closed, but nothing is
     * shown or stored.
     */
    public void openQuickTool() {
        if (isTranslateActive()) closeSearch(false);
        hideFontHelper(true, true);
        closeTranslate(true, true);
        hideInputHelperViews(true);
        hideEmojiSearch(false, true);
        if (quickToolContainer != null && !quickToolContainer.isInitialized()) quickToolContainer.init(this);
        resetViews();
        if (quickToolContainer == null) return;
        quickToolContainer.setVisibility(View.VISIBLE);
        if (bottomView != null) bottomView.setVisibility(View.VISIBLE);
        KeyboardConfig2.INSTANCE.applyPadding(quickToolContainer);
        quickToolContainer.refresh();
        PrefsUtils.putBoolean(this, "IS_QUICK_TOOL_OPEN_V1", true);
        emojiListener.onPanelOpened("QuickToolContainer");
        if (keyboardContainer != null)
            KeyboardGuideManager.getInstance(this).showQuickToolGuide(keyboardContainer, getContainerHeight());
    }

    @Override
    public void onResult(@Nullable String name) {
        // The settings guide is shown only for the "settings" result, and only with no popup
        // showing, a valid window token and a config that is not updatable. Errors are recorded to
        // Crashlytics rather than thrown.
        if ("settings".equals(name) && keyboardContainer != null && isNoPopupShowing() && isWindowTokenValid() && !getKeyboardConfig().isUpdatable())
            try {
                KeyboardGuideManager.getInstance(this)
                        .showSettingsGuide(keyboardContainer, getDefaultKeyboardProvider());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
    }

    @Override
    protected void onInputCleanup() {
        resetKeyboardLayout();
        removeNumberRow();
        removeCursorRow();
        InputCursorHelper.getInstance().setEnabled(false);
    }

    public int getKeyboardMode() {
        return imeState.getMode();
    }

    public boolean isPopupShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void resetSelection() {
        // Reports a selection change from 0..0 to 1..Integer.MAX_VALUE, with -1 for both composing
        // bounds, meaning no composing region.
        onUpdateSelection(0, 0, 1, Integer.MAX_VALUE, -1, -1);
    }

    private TextView composingTextView;
    private FrameLayout frameLayout;
    private View anchorView;

    /**
     * Shows the composing text in a label, only in mode 40 and only when a candidate view exists.
     * Empty or null text hides the label. Non-empty text is ignored while the input view is
     * hidden. The keyboard is updated for the text in every case that passes the first two checks.
     */
    public void showComposingText(String text) {
        if (imeState.mode != 40) return;
        if (getCandidateView() == null) return;
        updateKeyboardForText(text);
        if (TextUtils.isEmpty(text)) {
            if (frameLayout != null && frameLayout.getVisibility() == View.VISIBLE)
                frameLayout.setVisibility(View.GONE);
            hideComposingView();
            return;
        }
        if (!isInputViewShown()) return;
        // The composing container is inflated once and inserted at index 1 of candidateRoot. The
        // layout must keep the text view as child 0 and the anchor as child 1.
        if (frameLayout == null) {
            int layout = R.layout.t9_composing_container;
            frameLayout = (FrameLayout) LayoutInflater.from(this).inflate(layout, null);
            composingTextView = (TextView) frameLayout.getChildAt(0);
            anchorView = frameLayout.getChildAt(1);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayout.setLayoutParams(params1);
            candidateRoot.addView(frameLayout, 1);
        }
        int padding = (int) DpUtils.dp2px(this, 4);
        if (FloatingKeyboardHelper.isFloating()) {
            composingTextView.setPadding(0, 0, padding, 0);
        } else {
            composingTextView.setPadding(KeyboardConfig2.INSTANCE.getPaddingLeft(), 0, padding, 0);
        }
        // The alpha hex is put in front of black to form #AARRGGBB, e.g. "80" gives "#80000000". A
        // "00" alpha is fully transparent, so the anchor is hidden instead.
        String hex = ViewHelper.toHex(ViewHelper.getTextAlpha());
        anchorView.setBackgroundColor(Color.parseColor("#" + hex + "000000"));
        if ("00".equals(hex)) {
            anchorView.setVisibility(View.GONE);
        } else {
            anchorView.setVisibility(View.VISIBLE);
        }

        ExpressSkin.resolveFile(BaseApp.sContext);
        ExpressSkin skin = SkinManager.getCurrentSkin();
        if (skin != null) {
            ViewUtils.setBackground(composingTextView, new ColorDrawable(skin.parse(skin.midPress)));
            composingTextView.setTextColor(skin.parse(skin.midColor));
        } else {
            ViewUtils.setBackground(composingTextView, ResourcesCompat.getDrawable(getResources(), R.drawable.sg_key_down_ios, null));
            composingTextView.setTextColor(Color.BLACK);
        }
        composingTextView.setText(text);
        // Both measure specs of 0 are UNSPECIFIED, so the container takes the natural size of the
        // new text before the candidate container is repositioned.
        frameLayout.measure(0, 0);
        if (frameLayout.getVisibility() != View.VISIBLE) {
            frameLayout.setVisibility(View.VISIBLE);
        }
        this.updateCandidateContainerPosition();
    }

}
