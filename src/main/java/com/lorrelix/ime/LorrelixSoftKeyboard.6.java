package com.lorrelix.ime;

import android.app.Dialog;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.emojicon.EmojiconRecentsManager;
import android.view.emojicon.bean.ComboInfo;
import android.view.emojicon.emoji.Emojicon;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.correct.AutoCorrectHelper;
import com.lorrelix.ime.cursor.InputCursorHelper;
import com.lorrelix.ime.enfr.EnFrManager;
import com.lorrelix.ime.lang.GlobalLangHelper;
import com.lorrelix.ime.pic.ExpressionBoardController;
import com.lorrelix.ime.view.KeyboardViewContainerView;
import com.lorrelix.ime.view.ScrollInfo;
import com.lorrelix.ime.view.SuggestionDeleteLayout;
import com.lorrelix.ime.view.SuggestionHolder;
import com.lorrelix.ime.view.TranslateCandidateView;
import com.lorrelix.imageeditor.CloseBoomTextEvent;
import com.lorrelix.keyboard.KeyboardSizeHelper;
import com.lorrelix.keyboard.config.OneHandConfig;
import com.lorrelix.keyboard.floating.FloatingKeyboardHelper;
import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.pic.combine.EmojiCombineLayout;
import com.lorrelix.pic.emoji.EmojiSearchView;
import com.lorrelix.pic.tenor.GifSearchView;
import com.lorrelix.puick.lock.PuickLockManager;
import com.lorrelix.quicktext.QuickLayout;
import com.lorrelix.setting.OnResultListener;
import com.lorrelix.softkeyboard.SoftKeyboard2;
import com.lorrelix.softkeyboard.replacefont.FontHelperView;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.AnimatedSkinDrawable;
import com.lorrelix.softkeyboard.translate.TranslateHelper;
import com.lorrelix.softkeyboard.view.CursorPopupWindow;
import com.lorrelix.softkeyboard.view.EnFrView;
import com.lorrelix.softkeyboard.view.EnFrViewFactory;
import com.lorrelix.softkeyboard.view.HeightChangePopup;
import com.lorrelix.softkeyboard.view.KzRowGuideView;
import com.lorrelix.softkeyboard.view.KzRowView;
import com.lorrelix.sound.SoundManager;
import com.lorrelix.util.ClipboardUtil;
import com.lorrelix.util.Logger;
import com.lorrelix.view.FocusChangeListener;
import com.lorrelix.view.candidate.CustomCandidateView;
import analytics.Analytics;
import effect.EffectView;
import event.ClipChangeEvent;
import event.KeyboardChangeEvent;
import event.SettingsEvent;
import app.keyboard.language.ArabicKeyboardHelper;
import panel.EmojiListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class LorrelixSoftKeyboard extends SoftKeyboardSwipeListener
        implements ExpressionEventListener,
        FocusChangeListener, OnResultListener, EmojiListener.EmojiListenerCallback {

    private static final String logTag3 = "LorrelixSoftKeyboard";

    public static boolean debugEnabled;
    private boolean fontHelperWasEnabled;
    private Dialog dialog;

    protected CandidateManager candidateController;

    private ExpressionBoardController picController;
    private EmojiListener emojiListener;

    private SuggestionHolder candidateHolder;

    private View anchorView;

    public EffectView animationPlayer;

    private PopupWindow popupWindow;

    private int cursorOffset;

    private FrameLayout frameLayout;

    private boolean emojiCombineActive;

    private PopupWindow boomTextPopup;

    private ConnectivityManager connectivityManager;
    private int lastKeyboardType;
    private int lastOrientation;

    private CursorPopupWindow floatingKeyboardWindow;

    private GestureState gestureState;

    private HeightChangePopup orientationPanel;

    private SuggestionDeleteLayout suggestionDeleteLayout;
    private boolean keyboardVisible;
    private boolean fontHelperGuideShown;
    private boolean boomGuideShown;
    private boolean floatingShown;
    private boolean isPendingUpdate;
    private Handler handler;
    private int currentOrientation = 0;
    private Long fontHelperOpenedAt;
    private boolean enTransliterateEnabled;

    @Override
    public void onCreate() {
        // Set before super.onCreate() so code reached from it finds a non-null application
        // context. An existing value is never overwritten.
        if (BaseApp.appContext == null) {
            BaseApp.appContext = getApplicationContext();
        }
        super.onCreate();
        // From here on the @Subscribe methods of this class receive events.
        EventBus.getDefault().register(this);
        picController = new ExpressionBoardController();
        candidateController = new CandidateManager(this, getApplicationContext());
        emojiListener = new EmojiListener(this);
        emojiListener.setCallback(this);

        // A missing key reads as true for both guide flags.
        boomGuideShown = PrefsUtils.getBoolean(this, "IS_SHOW_BOOM_TEXT_GUIDE", true);
        fontHelperGuideShown = PrefsUtils.getBoolean(this, "IS_SHOW_FONT_HELPER_GUIDE", true);
        initPunctuation();
        // The interval is 60,000 ms, one minute.
        new EventTracker(this).setInterval(1000 * 60);

        enTransliterateEnabled = PrefsUtils.getBoolean(this, "IS_EN_TRANSLITERATE_ENABLE", false);

        // Values outside 100..300 (bounds inclusive) fall back to 200: 150 is kept, 400 becomes
        // 200.
        cursorOffset = getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (cursorOffset > 300 || cursorOffset < 100) {
            cursorOffset = 200;
        }

        gestureState = new GestureState(this);
        gestureState.setCallback(new GestureState.Callback() {
            @Override
            public void onGestureStart() {

                // Both gesture-start actions run only while the static debugEnabled is set. The
                // quick-text trigger also needs lock mode other than 1 and the lock enabled.
                if (debugEnabled) {
                    PuickLockManager puickLockManager = PuickLockManager.INSTANCE;
                    if (1 != puickLockManager.getMode()) {
                        if (puickLockManager.isEnabled()) {
                            QuickLayout quickLayout = null;
                            if (keyboardContainer != null) {
                                quickLayout = (QuickLayout) keyboardContainer.findViewById(R.id.quick_text_root);
                            }
                            if (quickLayout != null) {
                                quickLayout.trigger();
                            }
                        }
                    }
                }

                if (debugEnabled) {
                    if (animationPlayer != null && animationPlayer.isPlaying()) {
                        animationPlayer.onPause();
                    }
                }
            }

            @Override
            public void onGestureEnd() {
                if (debugEnabled) {
                    if (animationPlayer != null && animationPlayer.isPlaying()) {
                        animationPlayer.onResume();
                    }
                }

            }

            @Override
            public void onTap() {
                PuickLockManager puickLockManager = PuickLockManager.INSTANCE;
                // Taps reach the lock only in mode 2 with the lock enabled.
                if (2 == puickLockManager.getMode()) {
                    if (puickLockManager.isEnabled()) {
                        puickLockManager.onLockTap(true);
                    }
                }
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (ArabicKeyboardHelper.supportsArabic()) {
            if (translateCandidateView != null) {
                translateCandidateView.dismissDialog();
            }
        }
        KeyboardSizeHelper.INSTANCE.loadDimens(this);
        // Reset before super.onConfigurationChanged and checked again after it.
        keyboardVisible = false;
        // 如果屏幕要切换, 则应该移除动画
        if (newConfig.orientation != currentOrientation) {
            KeyboardViewContainerView keyboardViewContainerView = keyboardContainer;
            if (keyboardViewContainerView != null) {
                SVGAImageView animatorBackView = keyboardViewContainerView.getAnimatorBackView();
                if (animatorBackView != null) {
                    // The skin animation is paused and its background detached before super
                    // rebuilds the views for the new orientation.
                    if (animatorBackView.getBackground() instanceof AnimatedSkinDrawable) {
                        AnimatedSkinDrawable animatedDrawable = (AnimatedSkinDrawable) animatorBackView.getBackground();
                        animatedDrawable.pauseAnimation();
                        animatorBackView.setBackground(null);
                    }

                    if (animatorBackView.q()) {
                        animatorBackView.F();
                    }

                    animatorBackView.setImageDrawable(null);
                }
            }
        }
        super.onConfigurationChanged(newConfig);

        // Runs after super.onConfigurationChanged, so the animation stopped above resumes on the
        // rebuilt views.
        if (!keyboardVisible) {
            if (newConfig.orientation != currentOrientation) {
                KeyboardViewContainerView keyboardViewContainerView = keyboardContainer;
                if (keyboardViewContainerView != null) {
                    SVGAImageView animatorBackView = keyboardViewContainerView.getAnimatorBackView();
                    if (animatorBackView != null) {
                        if (animatorBackView.getBackground() instanceof AnimatedSkinDrawable) {
                            AnimatedSkinDrawable animatedDrawable = (AnimatedSkinDrawable) animatorBackView.getBackground();
                            animatedDrawable.resumeAnimation();
                        } else {
                            if (animatorBackView.getDrawable() != null && animatorBackView.getDrawable() instanceof SVGADrawable) {
                                animatorBackView.z();
                            }
                        }
                    }
                }
            }
        }

        // currentOrientation starts at 0, which is neither portrait nor landscape, so the first
        // configuration change always takes this branch. The checks above compare against the old
        // value, so they must run before the assignment below.
        if (newConfig.orientation != currentOrientation) {
            dismissFloatingViews();
            currentOrientation = newConfig.orientation;
            getKeyboardSwitcher().reset();
            try {
                if (getResources().getConfiguration().orientation != newConfig.orientation) {
                    int code = newConfig.orientation;
                    int trueCode = getResources().getConfiguration().orientation;
                    // Summing the two orientation codes loses which was which: portrait delivered
                    // with landscape current and the reverse both report 3. The try/catch keeps a
                    // tracking failure from aborting the rest of the orientation handling.
                    int zipCode = code + trueCode;
                    new EventTracker(this).setEvent("vov_error").addParam("orien_err", zipCode + "").send();
                }
            } catch (Exception ignore) {
            }
            String oldCurrentKeyboard = getKeyboardSwitcher().getCurrentKeyboardName();
            getKeyboardSwitcher().restoreKeyboard(getCurrentInputEditorInfo(), oldCurrentKeyboard);

            dismissSettingsPopup();
            TranslateHelper.refresh(this);
            dismissLanguagePopup(false);
            if (ArabicKeyboardHelper.supportsArabic()) {
                if (translateCandidateView != null && translateCandidateView.isFrancoActive()) {
                    m7();
                }
            }

            String orientationString = "undefined";
            int orientation = newConfig.orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                orientationString = "landscape";
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                orientationString = "portrait";
            }
            new EventTracker(this).setEvent("orientationChange")
                    .addParam("orientation", orientationString)
                    .send();

            // An auto-correct dialog that is showing is dismissed and shown again so it is rebuilt
            // for the new orientation. The pref is written before the dialog is re-shown.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                PrefsUtils.putInt(this, "HAS_SHOW_AUTO_CORRECT_COMMIT", 1);
                dialog = AutoCorrectHelper.showUpdateDialogIfNeeded(this, imeState.imeType);
            }

        } else {
            int w = newConfig.screenWidthDp;
            int h = newConfig.screenHeightDp;
            // a change of the screen size by more than 1.5 times counts as a keyboard change
            if (lastKeyboardType != 0 && lastOrientation != 0) {
                // Width and height are compared by ratio in either direction with a strict 1.5
                // bound: 400 to 700 dp gives 1.75 and counts, 400 to 560 gives 1.4 and does not,
                // and 400 to 600 is exactly 1.5 and does not. The division is in float, so a width
                // or height of 0 yields Infinity rather than an exception.
                boolean change = (lastKeyboardType > w && lastKeyboardType / (float) w > 1.5f) ||
                        (lastKeyboardType < w && w / (float) lastKeyboardType > 1.5f) ||
                        (lastOrientation > h && lastOrientation / (float) h > 1.5f) ||
                        (lastOrientation < h && h / (float) lastOrientation > 1.5f);
                if (change) {
                    onPendingKeyboardChanged();
                }
            }
            lastKeyboardType = w;
            lastOrientation = h;
        }

    }

    /**
     * Fixed layouts and a missing keyboard view are left untouched. The extra row is shown when
     * the language is switchable and not in English mode. It is hidden only when the call is not
     * from keyboard settings and tryCloseKeyboard succeeds.
     */
    public void syncKeyboardState(boolean isFromKeyboardSet) {
        boolean needShowOnePhany = isLanguageSwitchable() && !isEnglishMode();
        if (getKeyboardView() == null) {
            return;
        }
        SoftKeyboard2 currentKeyboard = (SoftKeyboard2) getKeyboardView().getKeyboard();
        if (currentKeyboard == null || currentKeyboard.getKeyboardConfig().isFixedLayout()) {
            return;
        }
        boolean singlePhanyOn = currentKeyboard != null && currentKeyboard.isExtraRowShown();
        if (currentKeyboard != null) {
            if (needShowOnePhany && !singlePhanyOn) {
                // The row mode and the changed flag are set before the keyboard is marked as
                // showing the row.
                currentKeyboard.setExtraRowMode(1);
                getKeyboardView().setKeyboardChanged(true);
                currentKeyboard.setExtraRowShown(true);
            } else if (singlePhanyOn && !isFromKeyboardSet) {
                if (tryCloseKeyboard(currentKeyboard)) {
                    currentKeyboard.setExtraRowShown(false);
                }
            }
        }
    }


    @Override
    public void dismissCandidateHolder() {
        // Nulled after dismissing so repeated calls do nothing.
        if (candidateHolder != null) {
            candidateHolder.dismiss();
            candidateHolder = null;
        }
    }

    @Override
    protected boolean hasCandidates() {
        if (candidateController != null) {
            return candidateController.hasCandidates();
        }
        return false;
    }

    @Override
    public void onSuggestionScrollStart(ScrollInfo startScrollInfo) {
        if (rootLayout == null) {
            return;
        }
        removeSuggestRoot();
        // Inflated without a parent, so the XML layout params are dropped; explicit MATCH_PARENT
        // params are given on addView. The overlay height is the root height minus the container
        // height, for example 1200 - 800 = 400.
        suggestionDeleteLayout = (SuggestionDeleteLayout) LayoutInflater.from(this).inflate(R.layout.suggestion_delete_layout, null);
        suggestionDeleteLayout.setup(rootLayout.getHeight() - getContainerHeight(), currentOrientation);
        suggestionDeleteLayout.startScroll(startScrollInfo);
        rootLayout.addView(suggestionDeleteLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hideInputHelperViews(boolean isTemporary) {
        if (inputHelperView != null) {
            inputHelperView.setVisibility(View.GONE);
        }
        if (panelTopBar != null) {
            panelTopBar.setVisibility(View.GONE);
        }
        emojiListener.closePanel("InputHelperView", isTemporary);
    }



    public void applyKeyboardPadding(int paddingLeft, int paddingRight, int paddingBottom) {
        if (toolbarView != null) {
            toolbarView.setPadding(paddingLeft, 0, paddingRight, 0);
        }
        if (translateCandidateView != null) {
            translateCandidateView.setPadding(paddingLeft, 0, paddingRight, 0);
        }
        if (fontHelperView != null) {
            fontHelperView.applyPadding(paddingLeft, paddingRight);
        }

        if (inputHelperView != null) {
            inputHelperView.setPadding(paddingLeft, 0, paddingRight, 0);
        }

        // gif
        if (isGifSearchShown()) {
            GifSearchView gifSearchRoot = keyboardContainer.findViewById(R.id.search_root);
            if (gifSearchRoot != null) {
                gifSearchRoot.applyPadding(paddingLeft, paddingRight, paddingBottom);
            }
        }

        // emoji search
        if (emojiSearchView != null && isEmojiSearchShown()) {
            emojiSearchView.applyPadding(paddingLeft, paddingRight, paddingBottom);
        }
    }

    public void showFloatingKeyboard() {
        if (keyboardContainer == null || getMainKeyboardView() == null) {
            return;
        }

        // The popup takes the main keyboard view's size and is placed at the standard keyboard
        // view's window position so it covers it. A failure while showing is logged and the mini
        // setting view stays.
        floatingKeyboardWindow = new CursorPopupWindow(this, this, getMainKeyboardView().getWidth(), getMainKeyboardView().getHeight());
        try {
            int[] loc = new int[2];
            keyboardContainer.getStandardKeyboardView().getLocationInWindow(loc);
            floatingKeyboardWindow.showAtLocation(keyboardContainer, Gravity.LEFT | Gravity.TOP, loc[0], loc[1]);
            removeMiniSettingView();
        } catch (Exception e) {
            Logger.debug(logTag3, e.getMessage());
        }

    }

    public void removeKzRow() {
        try {
            if (keyboardContainer == null) {
                return;
            }
            KzRowView kzRowView = keyboardContainer.findViewById(R.id.kz_row_root);
            if (kzRowView != null) {
                // Hidden and then removed from the container. Any exception is swallowed, so a
                // failure leaves the row as it was.
                kzRowView.setVisibility(View.GONE);
                keyboardContainer.removeView(kzRowView);
            }
        } catch (Exception ignore) {
        }
    }

    public void removeKzRowGuide() {
        try {
            if (keyboardContainer == null) {
                return;
            }
            KzRowGuideView kzRowView = keyboardContainer.findViewById(R.id.kz_row_guide_root);
            if (kzRowView != null) {
                kzRowView.setVisibility(View.GONE);
                keyboardContainer.removeView(kzRowView);
            }
        } catch (Exception ignore) {
        }
    }



    @Override
    public void onComboClick(ComboInfo comboInfo, int position) {
        // Comma-separated combo parts are joined into one string, so "a,b" becomes "ab".
        String realEmoji = comboInfo.emoji.replaceAll(",", "");
        super.onTextChanged(realEmoji, 1);
    }

    @Override
    protected boolean isEmojiSearchShown() {
        return emojiSearchView != null && emojiSearchView.isOpen();
    }



    public void onKeyboardIdle() {

    }


    public void showEmojiCombine() {
        if (keyboardContainer == null) {
            return;
        }

        // 如果搜索面板开着，先关闭
        if (isGifSearchShown()) {
            closeSearch(false);
        }
        // The other panels are closed with the temporary flag before the combine panel is shown.
        closeTranslate(true, true);
        hideInputHelperViews(true);
        hideFontHelper(true, true);
        setQuickToolOpen(true, true, true, false);

        // Initialized lazily, once. The null check comes after so a missing layout simply returns.
        if (emojiCombineLayout != null && !emojiCombineLayout.isInitialized()) {
            emojiCombineLayout.init(this);
        }

        if (emojiCombineLayout == null) {
            return;
        }
        emojiCombineLayout.setVisibility(View.VISIBLE);
        if (panelTopBar != null) {
            panelTopBar.setVisibility(View.VISIBLE);
        }
        stopAnimatorBack();

        InputCursorHelper.getInstance().setPanelShowing(true);
        resetSelection();

        emojiCombineActive = true;
        emojiListener.openPanel("EmojiCombineView");

        if (picController != null) {
            picController.setBoardSelected(true);
        }
    }


    @Override
    public void onEmojiSelected(int index, Emojicon emojicon) {
        try {
            // Analytics runs in its own try so a logging failure cannot block the emoji commit.
            if (candidateController.isEmojiCandidate()) {
                Analytics.getInstance(this).logEmojiCandidate(candidateController.getComposingText(), emojicon.getEmoji(),
                        candidateController.getCandidatePosition(), getAppPackage());
            }
        } catch (Exception ignore) {
        }
        try {
            // Candidates are cleared before the commit. Any exception silently skips the remaining
            // steps, including the recents update.
            candidateController.clearCandidates();
            commitEmoji(emojicon);
            candidateController.setCategory(0, false);
            SoundManager.getInstance().playKeySound(keyboardContainer);
            EmojiconRecentsManager.getInstance(BaseApp.appContext).addRecentFromCandidate(emojicon);
        } catch (Exception e) {
        }
    }

    @Override
    public void onOpenEmojiPanel(Emojicon emojicon) {
        // An open combine panel blocks the emoji panel.
        if (emojiCombineLayout != null && emojiCombineLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        if (emojiListener != null) {
            String currentPanel = emojiListener.getCurrentPanel();
            // these panels take the place of the emoji panel
            if ("TranslateCandidateView".equals(currentPanel) || "FontHelperView".equals(currentPanel)) {
                return;
            }
        }
        // Unlike emoji combine, the search panel persists its open state in prefs and closes the
        // other panels with the non-temporary flag.
        showEmoji(7, emojicon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each button sets its one-hand mode (20 left, 10 right, 0 full) between refreshing
            // the candidates and reloading the keyboard.
            case R.id.leftNav:
                SoundManager.getInstance().playKeySound(keyboardContainer);
                refreshCandidateViews();
                OneHandConfig.getInstance().setMode(20);
                reloadKeyboard();
                showComposingText(null);
                new EventTracker(BaseApp.appContext).setEvent("oneHand").addParam("click", "left").send();
                break;
            case R.id.rightNav:
                SoundManager.getInstance().playKeySound(keyboardContainer);
                refreshCandidateViews();
                OneHandConfig.getInstance().setMode(10);
                reloadKeyboard();
                showComposingText(null);
                new EventTracker(BaseApp.appContext).setEvent("oneHand").addParam("click", "right").send();
                break;
            case R.id.leftFull:
            case R.id.rightFull:
                SoundManager.getInstance().playKeySound(keyboardContainer);
                refreshCandidateViews();
                OneHandConfig.getInstance().setMode(0);
                reloadKeyboard();
                showComposingText(null);
                new EventTracker(BaseApp.appContext).setEvent("oneHand").addParam("click", "full").send();
                break;
        }
    }


    @Subscribe
    public void onClipChangeEvent(ClipChangeEvent event) {
        // Forbid state is 2 while the input view is shown, otherwise 1.
        if (isInputViewShown()) {
            ClipboardUtil.getInstance().setForbidState(2);
        } else {
            ClipboardUtil.getInstance().setForbidState(1);
        }
        checkClipboardPaste();
        // Tap-translate is off unless the pref was set.
        if (PrefsUtils.getBoolean(this, "IS_TAP_TRANSLATE_ENABLE", false)) {
            translateEvent(event);
        } else {
            TranslateHelper.dismiss();
        }
    }

    @Subscribe
    public void onCloseBoomTextEvent(CloseBoomTextEvent event) {
        if (event != null) {
            try {
                // The boom text is closed before the font helper is hidden. Errors are ignored.
                if (fontHelperView != null && fontHelperView.isBoomTextOpen()) {
                    fontHelperView.closeBoomText();
                    hideFontHelper(false, true);
                }
            } catch (Exception ignore) {
            }
        }
    }

    public void updateCandidateContainerPosition() {
        // Only ime type 40 with a frameLayout is repositioned. The layout is placed directly above
        // the candidate view: candidate top 900, layout height 120 and a visible top bar of 60
        // give topMargin 720.
        if (imeState.imeType != 40 || frameLayout == null) {
            return;
        }
        int[] loc = new int[2];
        getCandidateView().getLocationInWindow(loc);
        int top = loc[1] - frameLayout.getMeasuredHeight();
        if (panelTopBar != null && panelTopBar.getVisibility() == View.VISIBLE) {
            top = top - panelTopBar.getHeight();
        }
        int left = loc[0];
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.width = frameLayout.getMeasuredWidth();
        // While floating, the width is capped at the container width so the layout cannot extend
        // past the keyboard.
        if (FloatingKeyboardHelper.isFloating() && layoutParams.width > keyboardContainer.getWidth()) {
            layoutParams.width = keyboardContainer.getWidth();
        }
        layoutParams.height = frameLayout.getMeasuredHeight();
        frameLayout.setLayoutParams(layoutParams);
    }

    public void resetStandardKeyboard3() {
        try {
            keyboardContainer.getStandardKeyboardView().reset();
        } catch (Exception e) {
        }
    }

    @Override
    public void saveVisibilityState() {
        // Font helper and toolbar visibility are recorded only for views that exist. Fields for a
        // missing view keep their previous values.
        if (fontHelperView != null) {
            floatingShown = fontHelperView.getVisibility() == View.VISIBLE;
            fontHelperWasEnabled = fontHelperView.isFontEnabled();
        }
        if (toolbarView != null) {
            isPendingUpdate = toolbarView.getVisibility() == View.VISIBLE;
        }
    }

    public void showEmojiSearch() {
        if (keyboardContainer == null) {
            return;
        }
        if (isGifSearchShown()) {
            closeSearch(false);
        }
        closeTranslate(false, false);
        hideInputHelperViews(false);
        hideFontHelper(false, false);
        refreshStatus(false, false);
        if (emojiSearchView != null && !emojiSearchView.isInitialized()) {
            emojiSearchView.init(this);
        }

        if (emojiSearchView == null) return;

        emojiSearchView.setVisibility(View.VISIBLE);
        emojiSearchView.reset();
        emojiSearchView.requestSearchFocus();

        if (panelTopBar != null) {
            panelTopBar.setVisibility(View.VISIBLE);
        }
        stopAnimatorBack();

        InputCursorHelper.getInstance().setPanelShowing(true);
        resetSelection();

        PrefsUtils.putBoolean(this, "IS_EMOJI_SEARCH_OPEN", true);
        new EventTracker(BaseApp.appContext).setEvent("EmojiSearch").addParam("action", "open").send();
    }


    public void showEnFrPanel() {
        removeMiniSettingView();
        if (keyboardContainer == null) {
            return;
        }
        int standardH = getMainKeyboardView().getHeight();
        EnFrView enFrView = EnFrViewFactory.createEnFrView(getApplicationContext(), keyboardContainer, standardH);
        enFrView.attach(enFrView, this);
        keyboardContainer.addView(enFrView);
    }

    public void switchCandidateLanguage(String code) {
        final CustomCandidateView candidateView = getCandidateView();
        if (candidateView == null) {
            return;
        }

        // A null or unknown code falls through to the global language. "en" and "franco" call
        // setEnglishFrench(false) only while EnFr is enabled; "fr" does so only while it is
        // disabled.
        if ("ar".equals(code)) {
            candidateView.getLanguage2AndClick();
        } else if ("franco".equals(code) || "en".equals(code)) {
            if (EnFrManager.getInstance().isEnabled()) {
                setEnglishFrench(false);
            }
            candidateView.getLanguage1AndClick();
        } else if ("fr".equals(code)) {
            if (!EnFrManager.getInstance().isEnabled()) {
                setEnglishFrench(false);
            }
            candidateView.getLanguage1AndClick();
        } else {
            candidateView.getLanguageGlobalAndClick();
        }
    }

    @Override
    public void onAppPrivateCommand(String action, Bundle data) {
        // super never receives a null bundle; an empty one is passed instead.
        if (data == null) {
            super.onAppPrivateCommand(action, new Bundle());
        } else {
            super.onAppPrivateCommand(action, data);
        }
    }

    @Subscribe
    public void onChangeImeEvent(SettingsEvent settingsEvent) {
        if (settingsEvent != null) {
            imeState.imeType = settingsEvent.imeType;
        }
    }

    /**
     * Runs on the main thread because it refreshes views. The other subscribers here use
     * EventBus's default posting-thread delivery.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeKeyboardEvent(KeyboardChangeEvent keyboardChangeEvent) {
        if (keyboardChangeEvent == null) {
            return;
        }
        // -1 leaves the current ime type in place.
        if (keyboardChangeEvent.imeType != -1) {
            imeState.imeType = keyboardChangeEvent.imeType;
            getCandidateView().refresh();
        }
        if (imeState != null) {
            // Types 15 and 2 are normalized to the EnFr state: 15 when EnFr is enabled, otherwise
            // 2. This runs before the language check below, which reads the result.
            if (imeState.imeType == 15 || imeState.imeType == 2) {
                imeState.imeType = EnFrManager.getInstance().isEnabled() ? 15 : 2;
            }
        }

        if (keyboardChangeEvent.candidateFontChanged
                || keyboardChangeEvent.candidateSizeChanged
                || keyboardChangeEvent.candidateStyleChanged
                || keyboardChangeEvent.toolbarChanged
                || keyboardChangeEvent.languageChanged) {
            getCandidateView().refresh();
        }

        if (keyboardChangeEvent.languageChanged && GlobalLangHelper.INSTANCE.isCurrentKeyboardType(imeState.imeType)) {
            imeState.imeType = ArabicKeyboardHelper.getArabicImeCode();
        }
        // Row and layout changes go through applyKeyboardChange, which is told whether a current
        // keyboard exists. Any other change is handled as a pending keyboard change.
        if (keyboardChangeEvent.numRowChanged || keyboardChangeEvent.cursorRowChanged || keyboardChangeEvent.layoutChanged) {
            ImeSettings switcher = getKeyboardSwitcher();
            if (switcher != null) {
                SoftKeyboard2 softKeyboard2 = switcher.getCurrentKeyboard();
                applyKeyboardChange(keyboardChangeEvent.numRowChanged, keyboardChangeEvent.cursorRowChanged,
                        keyboardChangeEvent.cursorRowOpen, softKeyboard2 != null);
            }
        } else {
            onPendingKeyboardChanged();
        }
    }

    public void clearComposingText() {
        // The composing text is cleared with cursor position 1.
        super.updateComposingText("", 1);
    }

}
