package com.lorrelix.ime;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import com.lantarex.ime.EngineFlags;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorrelix.api.LatencyUtils;
import com.lorrelix.areatype.util.AreaTypeUtils;
import com.lorrelix.baseapp.AppConfig;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.NetworkUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.baselibrary.widgets.NightPopupWindow;
import com.lorrelix.common.util.NetworkHelper;
import com.lorrelix.hand.HandWriteConfig;
import com.lorrelix.imagelibrary.ImageLoader;
import com.lorrelix.ime.cursor.CursorTypes;
import com.lorrelix.ime.cursor.InputCursorHelper;
import com.lorrelix.ime.pic.ExpressionBoardController;
import com.lorrelix.ime.view.KeyboardResizePopup;
import com.lorrelix.ime.view.KeyboardViewContainerView;
import com.lorrelix.ime.view.TranslateCandidateView;
import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.keyboard.config.OneHandConfig;
import com.lorrelix.keyboard.floating.FloatingKeyboardHelper;
import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.pic.gif.GifBoardFactory;
import com.lorrelix.pic.gif.GifBoardView;
import com.lorrelix.pic.tenor.TenorUtil;
import com.lorrelix.quicktext.QuickLayout;
import com.lorrelix.setting.OnResultListener;
import com.lorrelix.softkeyboard.LatinKeyboardLayout;
import com.lorrelix.softkeyboard.replacefont.FontHelperView;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.translate.TranslateManager;
import com.lorrelix.softkeyboard.view.HeightChangePopup;
import com.lorrelix.softkeyboard.view.MiniSettingViews;
import com.lorrelix.softkeyboard.view.NightAdjustView;
import com.lorrelix.update.UpdateChecker;
import com.lorrelix.util.BitmapUtil;
import com.lorrelix.util.CandidateItemUtil;
import com.lorrelix.util.ClipboardUtil;
import com.lorrelix.util.FeatureSwitch;
import com.lorrelix.util.GameModelUtil;
import com.lorrelix.util.Logger;
import com.lorrelix.util.ads.ImeAdHelper;
import com.lorrelix.util.ads.SplashAdUtils;
import com.lorrelix.util.report.LorrelixRemoteConfigManager;
import com.lorrelix.view.FocusChangeListener;
import com.lorrelix.view.KeyboardEditText;
import com.lorrelix.view.candidate.CustomCandidateView;
import app.keyboard.language.ArabicKeyboardHelper;
import listener.EmojiListener;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public abstract class LorrelixSoftKeyboard extends SoftKeyboardSwipeListener
        implements ExpressionEventListener, FocusChangeListener, OnResultListener, EmojiListener.EmojiListenerCallback {
    private static final String logTag3 = "LorrelixSoftKeyboard";
    private boolean fontHelperGuideShown;
    private int candidateState;
    private EmojiListener emojiListener;
    private PopupWindow popupWindow;
    private KeyboardResizePopup resizePopup;
    private boolean guideChecked;
    private ExpressionBoardController picController;
    protected CandidateController candidateController2;
    private TranslateHelper translateHelper;
    private MiniSettingViews miniSettingView;
    private HeightChangePopup heightChangePopup;
    private PopupWindow boomTextPopup;
    private PopupWindow fontHelperPopup;
    private ConnectivityManager connectivityManager;
    private boolean candidateShown;
    private int candidateCount = 0;
    private Long fontHelperOpenedAt;
    /**
     * The chained assignment sets both fontHelperOpenedAt and transliterateOpenedAt to 0L, so
     * neither is ever null. A usage report sent before a real open time is stored measures from
     * the epoch and falls in the top bucket.
     */
    private Long transliterateOpenedAt = fontHelperOpenedAt = 0L;
    private int translateGuideCount = -1;
    private boolean firstShow = true;

    /**
     * The translate helper is closed before the translate view. The default candidates are
     * restored before the controller is notified, and the event is reported last.
     */
    private void onCloseClick(View view) {
        TranslateHelper translateHelper = this.translateHelper;
        if (translateHelper != null) {
            translateHelper.close();
        }
        closeTranslate(false, true);
        showDefaultCandidate();
        candidateController2.onTranslateClosed();
        TranslateManager.getInstance().reportEvent("Close");
    }

    /**
     * Reopens the panel that is current, or else the one left pending.
     */
    private void restorePendingPanel() {
        String tag = emojiListener.getCurrentTag();
        if ("FontHelperView".equals(tag)) {
            toggleFontHelperViewShown();
        } else if ("QuickToolContainer".equals(tag)) {
            openQuickTool();
        } else if ("TranslateCandidateView".equals(tag)) {
            showTranslateView();
        } else if (!TextUtils.isEmpty(emojiListener.pendingTag)) {
            emojiListener.dismiss();
            if (!isPanelBlocked()) {
                if ("FontHelperView".equals(emojiListener.pendingTag)) {
                    toggleFontHelperViewShown();
                } else if ("QuickToolContainer".equals(emojiListener.pendingTag)) {
                    openQuickTool();
                } else if ("TranslateCandidateView".equals(emojiListener.pendingTag)) {
                    showTranslateView();
                }
            }
        }
    }

    static void callRemovePastedView(LorrelixSoftKeyboard keyboard) {
        keyboard.removePastedView();
    }

    private void onCandidateItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            TranslateHelper translateHelper = this.translateHelper;
            if (translateHelper != null) {
                // The adapter item is cast to String. A failure here is only logged, so the click
                // does nothing.
                translateHelper.onCandidateSelected((String) adapter.getItem(position), position, "from_candidate");
            }
        } catch (Exception e) {
            Logger.e(logTag3, e.getMessage());
        }
    }

    private void postUpdateKeyboardPadding() {
        LorrelixSoftKeyboard keyboard = this;
        KeyboardConfig2.INSTANCE.post(() -> keyboard.updateKeyboardPadding());
    }

    static boolean callCanShowGuide(LorrelixSoftKeyboard keyboard) {
        return keyboard.canShowGuide();
    }

    private void removeCursorRow() {
        try {
            keyboardContainer.getStandardKeyboardView().reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void callShowBoomTextGuide(LorrelixSoftKeyboard keyboard) {
        keyboard.showBoomTextGuide();
    }

    private static boolean isEngineFlagOn(int id) {
        return EngineFlags.getInstance(BaseApp.context).isEnabled(id, true);
    }

    private void showBoomTextGuide() {
        boomTextPopup = new NightPopupWindow(this);
        // Clipping is off so the popup may extend past the screen edges. INPUT_METHOD_NOT_NEEDED
        // keeps it from interacting with the input method.
        boomTextPopup.setClippingEnabled(false);
        boomTextPopup.setBackgroundDrawable(null);
        boomTextPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        View boomTextGuideView = (RelativeLayout) getLayoutInflater().inflate(R.layout.boom_text_guide_popup, null);
        KeyboardConfig2.INSTANCE.applyTo(boomTextGuideView);
        ImageView imageView = (ImageView) boomTextGuideView.findViewById(R.id.boom_text_gif);
        boomTextPopup.setHeight(keyboardContainer.getHeight());
        boomTextPopup.setWidth(keyboardContainer.getWidth());
        boomTextPopup.setContentView(boomTextGuideView);
        boomTextPopup.setOutsideTouchable(true);

        int[] isLocationOnScreen = new int[2];
        keyboardContainer.getLocationInWindow(isLocationOnScreen);
        // Coordinates come from getLocationInWindow. The popup matches the container's size and is
        // placed over it at x = 0.
        boomTextGuideView.setOnClickListener(v -> onBoomTextGuideClick(v));
        boomTextPopup.showAtLocation(keyboardContainer, Gravity.TOP | Gravity.LEFT, 0, isLocationOnScreen[1]);
        // If the background is not an AnimationDrawable, the cast fails and is caught, and the
        // guide still shows without animation.
        try {
            ((AnimationDrawable) imageView.getBackground()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boomTextPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                LorrelixSoftKeyboard.setBoomTextPopup(LorrelixSoftKeyboard.this, null);
                imageView.setBackground(null);
                BitmapUtil.recycle((AnimationDrawable) imageView.getBackground());
            }
        });
        // After 400 ms the red mark is set on whichever font helper view exists at that moment, if
        // any.
        getCandidateView().postDelayed(new Runnable() {
            @Override
            public void run() {
                FontHelperView view = LorrelixSoftKeyboard.this.fontHelperView;
                if (view != null) {
                    view.setShowRed(true);
                }
            }
        }, 400L);
    }

    static void callShowFontHelperGuide(LorrelixSoftKeyboard keyboard) {
        keyboard.showFontHelperGuide();
    }

    private void removeGifBoard() {
        if (keyboardContainer == null) return;

        GifBoardView boardView = (GifBoardView) keyboardContainer.findViewById(R.id.gif_board_root);
        if (boardView != null) {
            keyboardContainer.removeView(boardView);
        }

        InputCursorHelper.getInstance().setActive(false);
        // The image cache is cleared on every close, even if no board view was found.
        ImageLoader.clearCache(BaseApp.context);
    }

    private static boolean isEngineFlagEnabled(int id) {
        return EngineFlags.getInstance(BaseApp.context).isEnabled(id, true);
    }

    static void callShowTranslateGuide(LorrelixSoftKeyboard keyboard) {
        keyboard.showTranslateGuide();
    }

    private static boolean isEngineOptionOn(int id) {
        return EngineFlags.getInstance(BaseApp.context).isEnabled(id, true);
    }

    static String getLogTag() {
        return logTag3;
    }

    private void dismissAllPanels() {
        dismissTipPopup();
        dismissQuickToolPopup();
        dismissFontHelperPopup();
    }

    private static boolean isEngineOptionEnabled(int id) {
        return EngineFlags.getInstance(BaseApp.context).isEnabled(id, true);
    }

    private void showResizePopup() {
        hidePopups();
        if (resizePopup == null) {
            // Created once. The width and height are taken from the container at first use, and
            // later shows reuse the same popup with those sizes.
            resizePopup = new KeyboardResizePopup(this, keyboardContainer.getWidth(), keyboardContainer.getBkgView().getHeight());
            resizePopup.setBackgroundDrawable(new ColorDrawable(0));
            resizePopup.init(getApplicationContext());
            resizePopup.setOnDismissListener(() -> onCandidateWindowDismissed());
        }
        try {
            int[] location = new int[2];
            keyboardContainer.getBkgView().getLocationInWindow(location);
            // The popup is pushed below a visible top bar outside fullscreen. For example, a
            // background at window y = 600 with a 120 px bar is shown at y = 720.
            if (topBar != null && topBar.getVisibility() == View.VISIBLE && !FloatingKeyboardHelper.isFullscreen()) {
                location[1] += topBar.getHeight();
            }
            resizePopup.showAtLocation(keyboardContainer, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
            keyboardContainer.refreshBackground();
        } catch (Exception e) {
            Logger.e("CandidateViewContainer", e.getMessage());
        }
    }

    private static boolean isEngineSwitchOn(int id) {
        return EngineFlags.getInstance(BaseApp.context).isEnabled(id, true);
    }

    /**
     * Brings the floating state in line with the saved one for the current orientation.
     */
    private void syncFloatingMode() {
        if (FloatingKeyboardHelper.isLandscape()) {
            if (FloatingKeyboardHelper.isLandscapeFloating()) {
                // Toggles only when the live state differs from the one saved for this
                // orientation, so calling this again changes nothing.
                if (!isFloatingKeyboard()) {
                    toggleFloatingKeyboard(false);
                }
            } else if (isFloatingKeyboard()) {
                toggleFloatingKeyboard(false);
            }
        } else if (FloatingKeyboardHelper.isPortraitFloating()) {
            if (!isFloatingKeyboard()) {
                toggleFloatingKeyboard(false);
            }
        } else if (isFloatingKeyboard()) {
            toggleFloatingKeyboard(false);
        }
    }

    private static boolean isEngineSwitchEnabled(int id) {
        return EngineFlags.getInstance(BaseApp.context).isEnabled(id, true);
    }

    private void reportFontHelperUsage() {
        // Whole seconds, truncated, with each bucket including its lower bound. For example,
        // 45,900 ms open gives 45 and "30 <= time < 60", and exactly 10,000 ms gives 10 and "10 <=
        // time < 30". A clock moved backwards gives a negative value, which lands in "time < 10".
        long duration = (System.currentTimeMillis() - fontHelperOpenedAt) / 1000L;
        String time = duration < 10L ? "time < 10"
                : duration < 30L ? "10 <= time < 30"
                : duration < 60L ? "30 <= time < 60"
                : duration < 120L ? "60 <= time < 120"
                : duration < 180L ? "120 <= time < 180"
                : duration < 240L ? "180 <= time < 240"
                : duration < 300L ? "240 <= time < 300" : ">= 300";
        new EventTracker(this).setEvent("FontHelper").addParam("timeRange", time).track();
    }

    private void onRefreshCandidateBar() {
        refreshCandidateBar();
    }

    private void reportTransliterateUsage() {
        // Same bucketing as the font helper report, but with finer low ranges. For example, 2,999
        // ms gives 2 and "time < 3", and 3,000 ms gives "3 <= time < 7".
        long duration = (System.currentTimeMillis() - transliterateOpenedAt) / 1000L;
        String time = duration < 3L ? "time < 3"
                : duration < 7L ? "3 <= time < 7"
                : duration < 10L ? "7 <= time < 10"
                : duration < 30L ? "10 <= time < 30"
                : duration < 60L ? "30 <= time < 60"
                : duration < 120L ? "60 <= time < 120" : ">= 120";
        new EventTracker(this).setEvent("transliterate").addParam("timeRange", time).track();
    }

    private static void initServices() {
        // init receives the context before load is called.
        AppConfig.getInstance().init(BaseApp.context);
        AppConfig.getInstance().load();

        GameModelUtil.INSTANCE.refreshGamePkg();

        LatencyUtils.getInstance().start();

        LorrelixRemoteConfigManager.getInstance().fetchConfig();
        LorrelixRemoteConfigManager.getInstance().refreshConfig();

        ImeAdHelper.getShared().requestImeAdConfig();
        ImeAdHelper.getShared().reportAdTrack();

        SplashAdUtils.getInstance().start();
    }

    private void showEmojiCombineHint() {
        // While offline, only the network hint is shown and the one-time flag is left unset, so
        // the feature hint still appears later when online.
        if (!NetworkUtils.isNetworkAvailable(BaseApp.context)) {
            ToastUtils.showLong(BaseApp.context, R.string.emoji_combine_net_hint);
            return;
        }
        // The feature hint is shown once, and the persisted flag suppresses it afterwards.
        if (!PrefsUtils.getBoolean("EMOJI_COMBINE_FUNC_TOAST", false)) {
            ToastUtils.showShort(BaseApp.context, R.string.emoji_combine_func_hint);
            PrefsUtils.putBoolean("EMOJI_COMBINE_FUNC_TOAST", true);
        }
    }

    private void updateTranslateCandidate() {
        if (ArabicKeyboardHelper.supportsArabic()) {
            if (translateView != null && translateView.isInitialized()) {
                if (imeState != null) {
                    translateView.setCurrentImeCode(imeState.imeType);
                }
                // Languages reload when the IME type differs from candidateState or the view has
                // no source text. The layout is refreshed only on a type change while
                // transliteration is switched on.
                if (imeState != null && (candidateState != imeState.imeType || !translateView.hasSourceText())) {
                    translateView.reloadLanguages();
                    translateView.updateLanguageLabels();
                }
                if (imeState != null && candidateState != imeState.imeType && getCandidateView() != null
                        && getCandidateView().getTransliterateIcon() != null
                        && getCandidateView().getTransliterateIcon().isOn()) {
                    translateView.updateLayout(KeyboardEditText.getIsFocus());
                }
            }
        }
    }

    private void handleSelectionChange(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd) {
        if (!FeatureSwitch.INSTANCE.isEnabled()) {
            return;
        }
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        // With no editor attached, an input type of 0 is used for the checks below.
        int inputType = editorInfo != null ? editorInfo.inputType : 0;
        if (CursorTypes.isPasswordType(inputType) ||
                CursorTypes.isEmailType(inputType)) {
            return;
        }
        CustomCandidateView candidateView = getCandidateView();
        if (candidateView == null) {
            return;
        }
        // This exact jump from 0,0 to 1 and Integer.MAX_VALUE is handled like an unchanged
        // selection. A still selection, or an active cursor helper, also empties the candidate
        // list, but only when it is currently visible.
        if (oldSelStart == 0 && oldSelEnd == 0 && newSelStart == 1 && newSelEnd == Integer.MAX_VALUE
                || oldSelStart == newSelStart && oldSelEnd == newSelEnd
                || InputCursorHelper.getInstance().isActive()) {
            if (candidateView.candidatesVisible) {
                candidateView.setCandidates(new ArrayList<>(), false);
            }
            return;
        }
        // Only up to 100 characters before the cursor are searched for a candidate item.
        CandidateItemUtil.CandidateItem item = CandidateItemUtil.find(getTextBeforeCursor(100, 0).toString());
        if (item == null) {
            if (candidateView.candidatesVisible) {
                candidateView.setCandidates(new ArrayList<>(), false);
            }
        } else {
            // Filling is posted to the view's queue and not done inline.
            candidateView.post(() -> fillCandidateList(candidateView, item));
        }
    }

    private static void flushLatency() {
        LatencyUtils.getInstance().flush();
    }

    private void onPanelsReset() {}

    private boolean onAreaTypeMessage(Message message) {
        showTextSettingDialog();
        return false;
    }

    private void removeMiniSettingView() {
        if (miniSettingView != null) {
            if (keyboardContainer != null) {
                keyboardContainer.removeView(miniSettingView);
            }
            miniSettingView = null;
        }
        // The cursor helper is switched off even when no mini setting view was present.
        InputCursorHelper.getInstance().setActive(false);
    }

    private void registerMessageHandler() {
        // Needs the standard keyboard view's window token, so nothing is scheduled until that view
        // exists.
        if (keyboardContainer != null && keyboardContainer.getStandardKeyboardView() != null) {
            AreaTypeUtils.scheduleMessage(this, keyboardContainer.getStandardKeyboardView().getWindowToken(),
                    message -> onAreaTypeMessage(message));
        }
    }

    private void showFontHelperGuide() {
        fontHelperPopup = new NightPopupWindow(this);
        fontHelperPopup.setClippingEnabled(false);
        fontHelperPopup.setBackgroundDrawable(null);
        fontHelperPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        View fontHelperGuideRootView = (RelativeLayout)
                getLayoutInflater().inflate(R.layout.font_helper_guide_popup, null);
        ImageView imageView = (ImageView) fontHelperGuideRootView.findViewById(R.id.font_helper_guide_gif);

        fontHelperPopup.setHeight(keyboardContainer.getHeight());
        fontHelperPopup.setWidth(keyboardContainer.getWidth());
        fontHelperPopup.setContentView(fontHelperGuideRootView);
        fontHelperPopup.setOutsideTouchable(true);

        int[] isLocationOnScreen = new int[2];
        keyboardContainer.getLocationInWindow(isLocationOnScreen);
        fontHelperGuideRootView.setOnClickListener(v -> onFontHelperGuideClick(v));
        fontHelperPopup.showAtLocation(keyboardContainer, Gravity.TOP | Gravity.LEFT, 0, isLocationOnScreen[1]);
        try {
            ((AnimationDrawable) imageView.getBackground()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fontHelperPopup.setOnDismissListener(() -> onFontHelperGuideDismiss(imageView));
    }

    private void onLayoutRefreshed() {
        updateLedSize();
    }

    private boolean onViewClicked2(View v) {
        boolean removeTag = false;
        switch (v.getId()) {
            case R.id.quick_text_root:
                dismissQuickText();
                removeTag = true;
                break;
            case R.id.mini_setting_view_root:
                closeMiniSetting();
                removeTag = true;
                break;
            case R.id.pasted_view_root:
                removePastedView();
                removeTag = true;
                break;
            case R.id.expression_board:
                removeExpressionBoard();
                removeTag = true;
                break;
            case R.id.cal_root:
                dismissCalculator();
                removeTag = true;
                break;
            case R.id.arabic_swap_root:
                dismissArabicSwap(false);
                removeTag = true;
                break;
            case R.id.en_fr_root:
                removeEnFrView(false);
                removeTag = true;
                break;
            case R.id.gif_board_root:
                removeGifBoard();
                removeTag = true;
                break;
            default:
        }
        // The tag check runs regardless of the id, so a layout-select view is also removed even
        // when its id matched a case above.
        Object layoutSelect = v.getTag();
        if (layoutSelect != null && "LayoutSelect".equals(layoutSelect)) {
            removeLayoutSelect();
            removeTag = true;
        }
        // Returns true only when the clicked view was recognized and closed.
        return removeTag;
    }

    private void updateKeyboardPadding() {
        try {
            KeyboardViewContainerView keyboardViewContainer = getKeyboardViewContainer();
            LatinKeyboardLayout latinKeyboardLayout = keyboardViewContainer.getLatinLayout();
            View candidate = keyboardViewContainer.getCandidate();
            // Captured before any setPadding call so the comparison after the branches can detect
            // a change.
            int oldCandidateLeft = candidate.getPaddingLeft();
            int oldCandidateRight = candidate.getPaddingRight();
            // Fullscreen drops all padding, one-hand mode keeps only bottom padding, and the
            // normal mode uses left, right and bottom. The candidate bar never gets bottom
            // padding.
            if (FloatingKeyboardHelper.isFullscreen()) {
                latinKeyboardLayout.setPadding(0, 0, 0, 0);
                HandWriteConfig.INSTANCE.applyPadding(keyboardViewContainer, 0, 0, 0);
                candidate.setPadding(0, 0, 0, 0);
                applyKeyboardPadding(0, 0, 0);
            } else if (OneHandConfig.getInstance().isEnabled()) {
                int bottomPadding = KeyboardConfig2.INSTANCE.getBottomPadding();
                latinKeyboardLayout.setPadding(0, 0, 0, bottomPadding);
                HandWriteConfig.INSTANCE.applyPadding(keyboardViewContainer, 0, 0, bottomPadding);
                candidate.setPadding(0, 0, 0, 0);
                applyKeyboardPadding(0, 0, bottomPadding);
            } else {
                KeyboardConfig2 keyboardConfig = KeyboardConfig2.INSTANCE;
                int leftPadding = keyboardConfig.getLeftPadding();
                int rightPadding = keyboardConfig.getRightPadding();
                int bottomPadding = keyboardConfig.getBottomPadding();
                latinKeyboardLayout.setPadding(leftPadding, 0, rightPadding, bottomPadding);
                HandWriteConfig.INSTANCE.applyPadding(keyboardViewContainer, leftPadding, rightPadding, bottomPadding);
                candidate.setPadding(leftPadding, 0, rightPadding, 0);
                applyKeyboardPadding(leftPadding, rightPadding, bottomPadding);
            }

            // Only a change in the candidate bar's left or right padding triggers a layout reset.
            // A change to bottom padding alone, such as entering one-hand mode from fullscreen,
            // does not.
            if (oldCandidateLeft != candidate.getPaddingLeft() || oldCandidateRight != candidate.getPaddingRight()) {
                resetKeyboardLayout();
            }
            clearKeyboardInput();
            // Posted so the LED size is recalculated after the new padding has been laid out.
            keyboardContainer.post(this::onLayoutRefreshed);
        } catch (Exception e) {
            // Any failure while re-padding is recorded to Crashlytics and not rethrown, so the
            // keyboard keeps its previous padding.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void showGifBoard() {
        if (keyboardContainer == null) return;

        prepareExpressionBoard();
        TenorUtil.migrateRecentImages();
        candidateController2.resetAll();
        int height = keyboardContainer.getHeight();
        // A top bar that is INVISIBLE still takes layout space, so it is subtracted as well. Only
        // GONE leaves the full container height. For example, a container of 900 with a 120 bar
        // gives a board of 780.
        if (topBar != null && topBar.getVisibility() != View.GONE) {
            height -= topBar.getHeight();
        }

        // Search is closed before the board is created so it does not stay open underneath.
        if (isSearchActive()) {
            closeSearchAndRestore();
        }

        GifBoardView boardView = GifBoardFactory.create(getApplicationContext(), keyboardContainer, height);
        boardView.bind(boardView, this, height);

        keyboardContainer.addView(boardView);

        stopAnimatorBack();

        // While this is active, handleSelectionChange empties the candidate bar on every selection
        // change. removeGifBoard and removeMiniSettingView switch it off again.
        InputCursorHelper.getInstance().setActive(true);
    }

    private void checkClipboardPaste() {
        try {
            // Any earlier paste bar is removed first, so at most one exists.
            if (getKeyboardViewContainer() != null && getKeyboardViewContainer().findViewById(R.id.pasted_view_root) != null) {
                removePastedView();
            }
            if (!isInputViewShown()) {
                return;
            }
            String packageName = getCurrentPackage();
            // The keyboard's own package and system UI never get the paste bar.
            if (!packageName.equals("com.lorrelix.softkeyboard.sa") && !isSystemUi(packageName)) {
                String clipboardText = ClipboardUtil.getInstance().getText();
                boolean hasClip = ClipboardUtil.getInstance().hasClip();
                QuickLayout quickToolContainer = keyboardContainer != null
                        ? (QuickLayout) keyboardContainer.findViewById(R.id.quick_text_root) : null;
                boolean hasBoard = picController != null && picController.hasBoard();
                // A clipboard text of the literal word "null" is treated as empty. The paste bar
                // is also held back while the quick tool or an expression board is open.
                if (!TextUtils.isEmpty(clipboardText) && !clipboardText.equals("null") && hasClip
                        && quickToolContainer == null && !hasBoard) {
                    showPasteView(clipboardText);
                    new EventTracker(this).setEvent("PastedEvent")
                            .addParam("name", "显示粘贴候选栏")
                            .track();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removeNightAdjustView() {
        if (keyboardContainer == null) {
            return;
        }

        NightAdjustView adjustView = (NightAdjustView) keyboardContainer.findViewById(R.id.night_adjust_root_view);
        if (adjustView != null) {
            keyboardContainer.removeView(adjustView);
        }
    }

    private void onBoomTextGuideClick(View v) {
        if (boomTextPopup != null && boomTextPopup.isShowing()) {
            boomTextPopup.dismiss();
        }
        candidateShown = false;
        // Clearing the pref stops this guide from being shown again.
        PrefsUtils.putBoolean(BaseApp.context, "IS_SHOW_BOOM_TEXT_GUIDE", false);
    }

    private void checkDailyUpdate() {
        long lastTime = PrefsUtils.getLong(this, "last_update_time", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        // The limit is strictly more than 24 hours since the last stored time. If the clock moves
        // backwards the difference is negative, and no check runs until the gap passes a day
        // again.
        if (currentTimeMillis - lastTime > TimeUnit.DAYS.toMillis(1L)) {
            // The timestamp is saved before the network test, so a day spent offline still uses up
            // that day's check.
            PrefsUtils.putLong(this, "last_update_time", currentTimeMillis);
            if (NetworkHelper.isOnline(BaseApp.context)) {
                UpdateChecker.checkUpdate();
            }
        }
    }

    /**
     * Dismisses without clearing the reference, so the same popup can be shown again.
     */
    private void onCandidatePopupClick(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The reference is cleared only when the popup was showing, so a hidden popup stays
     * referenced.
     */
    private void dismissAndResetCandidatePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void resetViews() {
        // When a container exists, imeState must be non-null, because updateInputMode reads
        // imeState.imeType.
        if (keyboardContainer == null) {
            return;
        }
        dismissTipPopup();
        removeMiniSettingView();
        removeNightAdjustView();
        clearCandidatesAndPopup();
        updateInputMode(imeState.imeType);
        InputCursorHelper.getInstance().setActive(false);
        removeLayoutSelect();
        removeEnFrView(false);
        dismissArabicSwap(false);
    }

    private void onCandidateWindowDismissed() {
        keyboardContainer.refreshBackground();
    }

    private void removePastedView() {
        if (getCandidateView() != null) {
            // The candidate bar is made visible again whether or not a paste bar was found.
            getCandidateView().setVisibility(View.VISIBLE);
        }
        if (getKeyboardViewContainer() != null) {
            View pastedView = getKeyboardViewContainer().findViewById(R.id.pasted_view_root);
            if (pastedView != null) {
                // Stopping the timer keeps it from firing after its view has been removed.
                if (pasteTimer != null) pasteTimer.cancel();
                getKeyboardViewContainer().removeView(pastedView);
            }
        }
    }

    private void onFontHelperGuideClick(View v) {
        if (fontHelperPopup != null && fontHelperPopup.isShowing()) {
            fontHelperPopup.dismiss();
        }
        fontHelperGuideShown = false;
        PrefsUtils.putBoolean(this, "IS_SHOW_FONT_HELPER_GUIDE", false);
        // Dismissing the font helper guide by tap leads straight into the boom text guide.
        showBoomTextGuide();
    }

    private void onFontHelperGuideDismiss(ImageView imageView) {
        fontHelperPopup = null;
        imageView.setBackground(null);
        BitmapUtil.recycle((AnimationDrawable) imageView.getBackground());
    }
}
