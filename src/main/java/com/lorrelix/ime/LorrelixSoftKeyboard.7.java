package com.lorrelix.ime;

import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.emojicon.bean.EmojiSearchEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.p0_2;
import com.lantarex.ime.exotic.dict.ExoticDictManager;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.lorrelix.api.ApiManager;
import com.lorrelix.api.model.ResourceLoadEvent;
import com.lorrelix.baseapp.BackgroundManager;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baseapp.ChannelInfo;
import com.lorrelix.baseapp.ComposingSession;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.FeedInfoUtils;
import com.lorrelix.baselibrary.utils.PreferenceHelper;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.RxUtils;
import com.lorrelix.baselibrary.utils.ViewHelper;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.gifts.GiftAnalytics;
import com.lorrelix.gifts.TaskAccountUtil;
import com.lorrelix.gleffect.GlEffectConfig;
import com.lorrelix.hand.HandWriteConfig;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.imageeditor.RestoreFontHelperEvent;
import com.lorrelix.keyboard.Keyboard;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.keyboard.config.OneHandConfig;
import com.lorrelix.keyboard.floating.FloatingKeyboardHelper;
import com.lorrelix.keyboard.led.LedManager;
import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.setting.OnResultListener;
import com.lorrelix.softkeyboard.KeyboardGuideManager;
import com.lorrelix.softkeyboard.SoftKeyboard2;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.AnimatedSkinDrawable;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.translate.TranslateManager;
import com.lorrelix.softkeyboard.view.FloatingSettingWindow;
import com.lorrelix.softkeyboard.view.GuideShownState;
import com.lorrelix.softkeyboard.view.KeyboardViewHolder;
import com.lorrelix.util.DeviceUtils;
import com.lorrelix.view.FocusChangeListener;
import com.lorrelix.view.KeyboardEditText;
import com.lorrelix.view.candidate.CustomCandidateView;
import com.lorrelix.view.common.LabelView;

import editor.EditorInfoHelper;
import effect.EffectView;
import emoji.EmojiPanel;
import events.ExpressMkrEvent;
import events.OrderChangeEvent;
import imeevents.BackKeyEvent;
import imeevents.FreeMemoryEvent;
import imeevents.KeyboardCloseEvent;
import translation.TranslateSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Input method service that ties the keyboard view, candidates, popups, guides and effects to the
 * window and input lifecycle. It also listens for EventBus events; the registration is undone in
 * onDestroy.
 */
public abstract class LorrelixSoftKeyboard extends SoftKeyboardSwipeListener
        implements ExpressionEventListener, FocusChangeListener, OnResultListener, EmojiPanel.EmojiListenerCallback {

    public static boolean windowShown;
    private boolean fontHelperGuideShown;
    private boolean pendingPaste;
    private String pendingText;
    private int savedHeight;
    private Handler handler;
    private boolean keyboardVisible;
    private PopupWindow popupWindow;
    private TextView composingTextView;
    private FrameLayout frameLayout;
    private GestureState gestureState;
    private boolean floatingShown;
    private boolean fontHelperWasEnabled;
    private boolean isPendingUpdate;
    protected CandidateManager candidateController;
    private FloatingHelper floatingHelper;
    private KeyboardViewHolder viewHolder;
    private FloatingSettingWindow floatingKeyboardWindow;
    private PopupWindow boomTextPopup;
    private PopupWindow emojiPopup;
    public EffectView effectView;

    private ConnectivityManager connectivityManager;
    private boolean boomGuideShown;

    private int candidateCount = 0;
    private int composeCount = 0;
    /**
     * The chained assignment also sets lastActionTime to 0 whenever an instance is constructed.
     */
    private Long lastTranslateTime = lastActionTime = 0L;
    /**
     * -1 marks that the stored value has not been loaded yet; see onWindowShown.
     */
    private int lastCursorPosition = -1;
    private int pendingIndex = -1;
    /**
     * Gates the work that runs once per show; it is re-armed in onWindowHidden.
     */
    private boolean enabled = true;
    private ComposingSession inputState = new ComposingSession();

    @Override
    public View onCreateInputView() {
        View view = super.onCreateInputView();
        keyboardContainer.setVideoManager(inputState);
        if (ViewHelper.isDarkMode()) {
            applyDarkSkin();
        } else {
            loadSkin(false);
        }
        // Cleared so nothing built for an earlier input view is reused with the new one.
        frameLayout = null;
        composingTextView = null;
        contentView = (ViewGroup) getWindow().getWindow().findViewById(android.R.id.content);
        // The previous effect view is destroyed before a new one is made. The factory may return
        // null, and the new view is attached only when it asks to be.
        if (effectView != null) {
            effectView.onDestroy();
        }
        effectView = ChannelInfo.createEffectView(this);
        if (effectView != null && effectView.shouldAttach()) {
            contentView.addView(effectView.getView());
        }
        BackgroundManager.INSTANCE.onCreateInputView();
        inputState.onCreateInputView();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        registerLayoutUpdate();
        HandWriteConfig.INSTANCE.release(this);
        return view;
    }


    @Override
    public void onDestroy() {
        RxUtils.clear();
        // EventBus is unregistered before super.onDestroy so no events are delivered during
        // teardown.
        EventBus.getDefault().unregister(this);
        if (gestureState != null) {
            gestureState.release();
        }
        HandWriteConfig.INSTANCE.release(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEmojiSearchClick(EmojiSearchEvent event) {
        if (event.isOpen()) {
            showEmojiSearch();
        } else {
            hideEmojiSearch(false, true);
        }
    }

    /**
     * A floating keyboard is never fullscreen. Either editor flag also disables it. Otherwise the
     * keyboard is fullscreen only in landscape. A null EditorInfo skips the flag checks.
     */
    @Override
    public boolean onEvaluateFullscreenMode() {
        if (FloatingKeyboardHelper.isFloating()) {
            return false;
        }
        if (getCurrentInputEditorInfo() != null) {
            EditorInfo info = getCurrentInputEditorInfo();
            if ((info.imeOptions & EditorInfo.IME_FLAG_NO_FULLSCREEN) != 0) {
                return false;
            }
            if ((info.imeOptions & EditorInfo.IME_FLAG_NO_EXTRACT_UI) != 0) {
                return false;
            }
        }
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Subscribe
    public void onExpressMkrEvent(ExpressMkrEvent event) {
        if (event != null) {
            // The paste is carried out at the next onStartInputView. Empty text keeps the previous
            // pendingText, while the index is always overwritten.
            pendingPaste = true;
            if (!TextUtils.isEmpty(event.text)) {
                pendingText = event.text;
            }
            pendingIndex = event.index;

        }
    }

    @Override
    public void onFinishInput() {
        super.onFinishInput();
        // Candidates are finished and reset before the composing text and the layout are cleared.
        candidateController.onFinishInput();
        candidateController.resetState(0, false);
        showComposingText(null);
        this.resetComposing();
        resetKeyboardLayout();
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        if (isEnglishMode()) {
            getFloatingHelper().onFinishInputView();
        }
        candidateController.resetMode(0, false);
        showComposingText(null);
        resetComposing();
        super.onFinishInputView(finishingInput);
        resetKeyboardLayout();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFreeMemory(FreeMemoryEvent event) {
        stopAnimatorBack();
        LedManager.INSTANCE.stop();

        if (keyboardContainer != null && keyboardContainer.getStandardKeyboardView() != null) {
            keyboardContainer.getStandardKeyboardView().releaseMemory();
        }
    }

    /**
     * Order matters. The floating settings window, the emoji popup and the boom text popup each
     * consume the key before back handling. Closing search does not consume it. Any Throwable is
     * swallowed, and the key falls through to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (floatingKeyboardWindow != null && floatingKeyboardWindow.isShowing()) {
                removeMiniSettingView();
                dismissTipPopup();
                restoreInputMode(inputConfig.mode);
                return true;
            }
            if (emojiPopup != null && emojiPopup.isShowing()) {
                emojiPopup.dismiss();
                fontHelperGuideShown = false;
                // Stores false under the guide key, so the change outlives this service instance.
                PrefsUtils.putBoolean(BaseApp.appContext, "IS_SHOW_FONT_HELPER_GUIDE", false);
                return true;
            }
            if (boomTextPopup != null && boomTextPopup.isShowing()) {
                boomTextPopup.dismiss();
                boomGuideShown = false;
                PrefsUtils.putBoolean(BaseApp.appContext, "IS_SHOW_BOOM_TEXT_GUIDE", false);
                return true;
            }
            if (isSearchShowing()) {
                closeSearchAndRestore();
            }
            if (event != null && keyCode == KeyEvent.KEYCODE_BACK) {
                if (keyboardContainer != null) {
                    int count = keyboardContainer.getChildCount();
                    // With no children, getChildAt(-1) returns null. The resulting exception is
                    // caught below, and the key goes to super.
                    View view = keyboardContainer.getChildAt(count - 1);
                    // the night overlay sits on top, so look at the view below it
                    if (view.getId() == R.id.nightFrame) {
                        // When the night overlay is the only child, no branch returns, and the key
                        // reaches the final super call.
                        if (count > 1) {
                            if (onViewClicked2(keyboardContainer.getChildAt(count - 2))) {
                                restoreInputMode(inputConfig.mode);
                                return true;
                            } else {
                                return super.onKeyDown(keyCode, event);
                            }
                        }
                    } else {
                        if (onViewClicked2(view)) {
                            restoreInputMode(inputConfig.mode);
                            return true;
                        } else {
                            return super.onKeyDown(keyCode, event);
                        }
                    }
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
        } catch (Throwable ignored) {
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // super runs first. The back event is posted whether or not super handled the key.
        boolean b = super.onKeyUp(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(new BackKeyEvent());
        }
        return b;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderChange(OrderChangeEvent event) {
        // The stored subscription is reported once and then cleared, so a repeated event does not
        // report it again.
        String subs = PrefsUtils.getString(BaseApp.appContext, "LAST_BUY_SUBS", "");
        if (!TextUtils.isEmpty(subs)) {
            GiftAnalytics.INSTANCE.onSubscriptionBought(subs);
            PrefsUtils.putString(BaseApp.appContext, "LAST_BUY_SUBS", "");
        }
        // The account is refreshed only after the task refresh succeeds; a failure is ignored.
        TaskAccountUtil.getInstance().refreshTasks(null, new TaskAccountUtil.TaskCallBack() {
            @Override
            public void onSuccess(@p0_2 Object data) {
                TaskAccountUtil.getInstance().refreshAccount(null);
            }

            @Override
            public void onFailure(String msg) {
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResourceLoadEnd(ResourceLoadEvent event) {
        // The selection is left alone while the font helper is showing.
        if (!isFontHelperShowing()) {
            resetSelection();
        }
    }

    @Subscribe
    public void onRestoreFontHelperEvent(RestoreFontHelperEvent event) {
        if (event == null) {
            return;
        }
        try {
            // When floating, the font helper is reopened and its panel state is restored from
            // fontHelperWasEnabled. Otherwise the status is refreshed, and either the quick tool
            // opens or the font helper is hidden. Exceptions are swallowed.
            if (floatingShown) {
                hideFontHelper(false, true);
                openFontHelper();
                if (fontHelperView != null && fontHelperView.isPanelShown()) {
                    if (fontHelperWasEnabled) {
                        fontHelperView.showPanel();
                    } else {
                        fontHelperView.hidePanel();
                    }
                }
            } else {
                refreshStatus(false, true);
                if (isPendingUpdate) {
                    openQuickTool();
                } else {
                    hideFontHelper(false, true);
                }
            }
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        candidateController.onStartInput(attribute, restarting);
        if (isEnglishMode()) {
            getFloatingHelper().onStartInput(attribute, restarting);
        }
        com.google.analytics.a_2.l(attribute.packageName);
        showComposingText(null);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        // Cached skin backgrounds are dropped before super so they are rebuilt for this editor.
        SkinManager.cachedKeyBackground = null;
        SkinManager.cachedCandidateBackground = null;
        SkinManager.cachedToolbarBackground = null;
        FloatingKeyboardHelper.onStartInputView(contentView, info);
        android.view.emojicon.r_2.u(info.packageName);
        DeviceUtils.INSTANCE.detectSamsung();
        super.onStartInputView(info, restarting);
        candidateController.onStartInputView(info, restarting);
        if (isEnglishMode()) {
            getFloatingHelper().onStartInputView(info, restarting);
        }
        refreshKeyboardState();
        initInputState();
        FontManager.getInstance().apply(this, getKeyboardView(), inputConfig.mode);
        if (!isCandidateLocked()) {
            clearCandidateKeys();
        }
        syncKeyboardState(false);
        // A pending paste is consumed once. finishFontHelper is posted, so it runs after this
        // method returns.
        if (keyboardContainer != null && pendingPaste) {
            pendingPaste = false;
            keyboardContainer.post(() -> finishFontHelper());
        }
        removeSuggestRoot();
        FeedInfoUtils.getInstance().onStartInputView(info);
    }


    @Override
    public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {
        super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd, candidatesStart, candidatesEnd);
        // the cursor did not move and there is no composing region
        if (oldSelStart == oldSelEnd && oldSelStart == newSelStart && oldSelStart == newSelEnd
                && candidatesEnd == -1 && candidatesStart == -1) {
            return;
        }
        syncKeyboardState(false);
        handleSelectionChange(oldSelStart, oldSelEnd, newSelStart, newSelEnd);
    }

    /**
     * Each of the three panels is closed only while the keyboard's own edit field has focus. More
     * than one branch may run, and each resets the candidates and the selection.
     */
    @Override
    public void onViewClicked(boolean focusChanged) {
        super.onViewClicked(focusChanged);
        if (KeyboardEditText.getIsFocus() && isSearchShowing()) {
            closeSearch(true);
            candidateController.resetMode(0, false);
            candidateController.refresh();
            resetSelection();
        }
        if (KeyboardEditText.getIsFocus() && isQuickToolShown()) {
            quickToolView.hide();
            candidateController.resetMode(0, false);
            candidateController.refresh();
            resetSelection();
        }
        if (TranslateSettings.isEnabled() && translateView != null && KeyboardEditText.getIsFocus()
                && !isFontHelperShown()) {
            translateView.close();
            candidateController.resetMode(0, false);
            candidateController.refresh();
            resetSelection();
        }
    }

    @Override
    public void onWindowHidden() {
        ToastUtils.setWindowToken(null);
        if (effectView != null && effectView.isActive()) {
            effectView.onPause();
        }
        HandWriteConfig.INSTANCE.onWindowHidden(this);
        BackgroundManager.INSTANCE.onWindowHidden();
        inputState.onWindowHidden();
        LedManager.INSTANCE.stop();
        super.onWindowHidden();
        windowShown = false;
        // The count stops at 20 so it cannot grow without bound.
        if (composeCount < 20) {
            composeCount = composeCount + 1;
        }
        // Re-arms the once-per-show work in onWindowShown.
        enabled = true;
        KeyboardGuideManager.getInstance(this).dismissTranslateGuide();
        KeyboardGuideManager.getInstance(this).dismissJoinKeyGuide();
        KeyboardGuideManager.getInstance(this).dismissSwitchKeyGuide();
        KeyboardGuideManager.getInstance(this).dismissRateGuide();
        KeyboardGuideManager.getInstance(this).dismissEditorGuide();
        KeyboardGuideManager.getInstance(this).dismissFontGuide();
        dismissPopups();
        ExoticDictManager.getInstance().save();
        stopAnimatorBack();
        hideExtraViews();
        closeTranslate(false);
        TranslateManager.getInstance();
        TranslateManager.clearCache();
        hideEmojiSearch(false, false);
        ApiManager.getInstance().onWindowHidden();
        new EventTracker(this).trackWindowHidden(this);
        if (keyboardContainer != null) {
            // Cleanup runs 100 ms after hiding. The second task's delay is Math.random() times
            // 60000, so 0.25 gives 15000 ms.
            keyboardContainer.postDelayed(() -> onHiddenCleanup(), 100L);
            // run at a random moment within the next minute
            long delay = (long) (Math.random() * 60000.0);
            keyboardContainer.postDelayed(() -> onHiddenDelayedTask(), delay);
        }
        if (floatingHelper != null) {
            floatingHelper.onWindowHidden();
        }
        EventBus.getDefault().post(new KeyboardCloseEvent());
        if (getKeyboardSwitcher() != null) {
            SoftKeyboard2 keyboard = getKeyboardSwitcher().getCurrentKeyboard();
            if (keyboard != null) {
                resetOldKeyboard(keyboard);
            }
        }
        resetComposing();
    }

    @Override
    public void onWindowShown() {
        View decorView = keyboardContainer;
        if (decorView != null) {
            ToastUtils.setWindowToken(decorView.getWindowToken());
        }
        GlEffectConfig.prepare();
        super.onWindowShown();
        windowShown = true;
        keyboardVisible = true;
        if (keyboardContainer == null) {
            return;
        }
        final CustomCandidateView candidateView = getCandidateView();

        if (candidateView != null) {
            candidateView.reset();
        }
        // the rest runs only once per show after the window was hidden
        if (enabled) {
            enabled = false;
            fetchGifTypes();
            keyboardContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                private void updateBackground() {
                    View bkgView = keyboardContainer.getBkgView();

                    if (BackgroundManager.INSTANCE.isActive()) {
                        Point point = ChannelInfo.computeOffset(bkgView.getWidth(), bkgView.getHeight(),
                                bkgView.getHeight());
                        BackgroundManager.INSTANCE.setOffset(point.x, point.y);
                    } else if (effectView != null && effectView.followsKeyboard()) {
                        View view = effectView.getView();
                        if (view != null) {
                            // The effect view is visible only while the GL effect is disabled.
                            // Each branch changes visibility only when it does not already match,
                            // so repeated passes do nothing.
                            if (view.getVisibility() == View.VISIBLE && GlEffectConfig.isEnabled()) {
                                view.setVisibility(View.GONE);
                            } else if (view.getVisibility() != View.VISIBLE && !GlEffectConfig.isEnabled()) {
                                view.setVisibility(View.VISIBLE);
                            }
                        }
                        if (!GlEffectConfig.isEnabled()) {
                            int[] anchor = new int[2];
                            View locationView = getKeyboardView();
                            if (locationView != null) {
                                locationView.getLocationInWindow(anchor);
                            }
                            int androidBugHeight = contentView.getHeight();
                            Point point = ChannelInfo.computeOffset(bkgView.getWidth(), androidBugHeight,
                                    bkgView.getHeight());
                            // This is the gap between the bottom of the keyboard background and
                            // the bottom of the content view. For example, content 2000, keyboard
                            // top 1200 and background 700 give 100, and the effect is moved up by
                            // that much.
                            int instanceHeight = androidBugHeight - anchor[1] - bkgView.getHeight();
                            effectView.moveTo(anchor[0] + point.x, point.y - instanceHeight, 2);
                        }
                    }
                    final SVGAImageView animator = keyboardContainer.getAnimatorBackView();
                    if (animator != null) {
                        if (animator.getBackground() instanceof AnimatedSkinDrawable) {
                            ((AnimatedSkinDrawable) animator.getBackground()).start();
                            animator.setVisibility(View.VISIBLE);
                        } else {
                            if (animator.getDrawable() != null && animator.getDrawable() instanceof SVGADrawable) {
                                if (!animator.isAnimating()) {
                                    animator.startAnimation();
                                }
                                animator.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    updateLedSize();
                }

                @Override
                public boolean onPreDraw() {
                    // The listener removes itself on its first call, so this block runs once per
                    // show. It returns true so the frame is still drawn.
                    keyboardContainer.getViewTreeObserver().removeOnPreDrawListener(this);

                    SoftKeyboard2 keyboard = getKeyboardSwitcher().getCurrentKeyboard();
                    // Without a current keyboard, no guides are shown and one-hand mode is not
                    // applied for this show.
                    if (keyboard == null) {
                        return true;
                    }
                    // The background and effect offsets are set after a delay rather than in this
                    // pre-draw pass.
                    keyboardContainer.postDelayed(() -> updateBackground(),
                            getCursorOffset(LorrelixSoftKeyboard.this));
                    GuideShownState.getInstance().showGuide(LorrelixSoftKeyboard.this);
                    if (candidateView != null && canHandleCandidateFor(LorrelixSoftKeyboard.this)) {
                        KeyboardGuideManager.getInstance(BaseApp.appContext)
                                .showTranslateGuide(candidateView);
                    }
                    Keyboard.Key key = keyboard.getSpecialKey();
                    if (key != null && keyboardContainer != null && canHandleCandidateFor(LorrelixSoftKeyboard.this)) {
                        KeyboardGuideManager.getInstance(BaseApp.appContext)
                                .showJoinKeyGuide(keyboardContainer, key);
                    }

                    KeyboardConfig config = getKeyboardConfig();
                    // The switch-key guide is skipped when the current editor belongs to the
                    // package named here.
                    boolean isCustCandidateConfig = "com.lorrelix.softkeyboard.sa".equals(getCurrentPackageName());

                    if (!isCustCandidateConfig && keyboardContainer != null
                            && canHandleCandidateFor(LorrelixSoftKeyboard.this) && !config.isCompactLayout()) {
                        KeyboardGuideManager.getInstance(BaseApp.appContext)
                                .showSwitchKeyGuide(keyboardContainer, LorrelixSoftKeyboard.this,
                                        getDefaultProvider(LorrelixSoftKeyboard.this));
                    }

                    if (getComposeCount(LorrelixSoftKeyboard.this) > 4 && keyboardContainer != null
                            && !config.isCompactLayout() && !config.isHandwriteLayout()) {
                        KeyboardGuideManager.getInstance(BaseApp.appContext).showRateGuide(keyboardContainer);
                    }

                    if (keyboardContainer != null && EditorInfoHelper.shouldShowGuide(getCurrentInputEditorInfo())) {
                        KeyboardGuideManager.getInstance(BaseApp.appContext)
                                .showEditorGuide(keyboardContainer, getCurrentProvider(LorrelixSoftKeyboard.this));
                    }

                    applyOneHandMode(OneHandConfig.getInstance().getMode());
                    return true;
                }
            });
            try {
                // Concatenating with "" turns a null package name into the text "null", so the
                // parameter is never null.
                String kbd = "" + getCurrentPackageName();
                new EventTracker(this)
                        .event("windowShowApp")
                        .addParam("package", kbd)
                        .send();

                if (fontHelperView != null && fontHelperView.getVisibility() == View.VISIBLE) {
                    new EventTracker(this)
                            .event("FontHelper")
                            .addParam("startPackage", kbd)
                            .send();
                }
                if (translateView != null && translateView.isOpen()) {
                    TranslateManager.getInstance().reportShown(true, kbd);
                }
            } catch (Exception ignore) {
            }
            // -1 means the count has not been read yet. It is loaded from preferences once and
            // then incremented on each show. With no stored value, the first show gives 1. It is
            // not written back here.
            if (lastCursorPosition == -1) {
                lastCursorPosition = PreferenceHelper.getInt(this, "WINDOWN_SHOW_TIME", 0);
            }
            lastCursorPosition = lastCursorPosition + 1;
            trackOrientation(getResources().getConfiguration());
            if (keyboardContainer != null) {
                // The message handler is registered 300 ms after the window is shown.
                keyboardContainer.postDelayed(() -> registerMessageHandler(), 300L);
            }
            if (effectView != null && effectView.isActive()) {
                effectView.onResume();
            }
            BackgroundManager.INSTANCE.onWindowShown();
            inputState.onWindowShown();
            checkClipboardPaste();
            if (FloatingKeyboardHelper.isFloating()) {
                new EventTracker(this).event("floating")
                        .addParam("inuse_package", getCurrentInputEditorInfo().packageName).send();
            }
            // Posted with true when the window is shown; onWindowHidden posts it without an
            // argument.
            EventBus.getDefault().post(new KeyboardCloseEvent(true));
        }
        new EventTracker(this).trackWindowShown(this);
    }

    @Override
    public void onLabelClick(LabelView label) {
    }

    /**
     * Clears the shift state and turns off key previews for the keyboard being left.
     */
    public void resetOldKeyboard(SoftKeyboard2 oldKeyboard) {
        oldKeyboard.setShiftState(0);
        if (getKeyboardView() != null) {
            getKeyboardView().setPreviewEnabled(false);
        }
    }
}
