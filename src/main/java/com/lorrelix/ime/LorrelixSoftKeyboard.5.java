package com.lorrelix.ime;

import android.app.AlertDialog;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.emojicon.emoji.Emojicon;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.lorrelix.baseapp.BackgroundManager;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baseapp.ChannelInfo;
import com.lorrelix.baseapp.ComposingSession;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.SystemBarHelper;
import com.lorrelix.baselibrary.utils.ViewHelper;
import com.lorrelix.baselibrary.widgets.NightPopupWindow;
import com.lorrelix.gleffect.GlEffectConfig;
import com.lorrelix.ime.cursor.CursorManager;
import com.lorrelix.ime.cursor.CursorStatTracker;
import com.lorrelix.ime.lang.GlobalLangHelper;
import com.lorrelix.ime.pic.ExpressionBoardController;
import com.lorrelix.ime.view.InputHelperView;
import com.lorrelix.ime.view.SuggestionDeleteLayout;
import com.lorrelix.ime.view.TranslateCandidateView;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.KeyboardTheme;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.keyboard.config.OneHandConfig;
import com.lorrelix.keyboard.floating.FloatingKeyboardHelper;
import com.lorrelix.keyboard.led.LedController;
import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.pic.combine.EmojiCombineLayout;
import com.lorrelix.pic.emoji.EmojiSearchView;
import com.lorrelix.pic.tenor.GifSearchView;
import com.lorrelix.quicktext.QuickLayout;
import com.lorrelix.setting.OnResultListener;
import com.lorrelix.softkeyboard.LatinKeyboardView;
import com.lorrelix.softkeyboard.SoftKeyboardLayout;
import com.lorrelix.softkeyboard.replacefont.FontHelperView;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.toolbar.QuickToolContainer;
import com.lorrelix.softkeyboard.view.ArLayoutFactory;
import com.lorrelix.softkeyboard.view.ArLayoutView;
import com.lorrelix.softkeyboard.view.CalculateView;
import com.lorrelix.softkeyboard.view.CalculateViewFactory;
import com.lorrelix.softkeyboard.view.CursorRowFactory;
import com.lorrelix.softkeyboard.view.CursorRowView;
import com.lorrelix.softkeyboard.view.EnFrView;
import com.lorrelix.softkeyboard.view.HeightChangePopup;
import com.lorrelix.softkeyboard.view.MiniSettingViews;
import com.lorrelix.sound.SoundManager;
import com.lorrelix.util.KeySoundUtil;
import com.lorrelix.util.Logger;
import com.lorrelix.view.FocusChangeListener;
import events.KeyboardHiddenEvent;
import keyeffect.EffectView;
import keypress.KeyPressState;
import app.keyboard.language.ArabicKeyboardHelper;
import org.greenrobot.eventbus.EventBus;
import panel.EmojiListener;
import rebuild.KeyboardRebuildTask;
import rebuild.KeyboardRebuilder;

/**
 * Base for the input method service that routes panel, emoji, candidate and key events to
 * whichever overlay view is open.
 */
public abstract class LorrelixSoftKeyboard extends SoftKeyboardSwipeListener implements
        ExpressionEventListener, FocusChangeListener,
        OnResultListener, EmojiListener.EmojiListenerCallback {
    private static final String TAG = LorrelixSoftKeyboard.class.getSimpleName();
    private int savedMode;
    private SuggestionDeleteLayout suggestionDeleteLayout;
    private Handler handler;
    private EmojiListener emojiListener;
    private PopupWindow boomTextPopup;
    private PopupWindow clipPopup;
    private TextView composingTextView;
    private FrameLayout frameLayout;
    private boolean emojiCombineActive;
    private boolean boomGuideShown;
    private ExpressionBoardController picController;
    protected CandidateManager candidateController;
    private Transliterator transliterator;
    private MiniSettingViews miniSettingView;
    private HeightChangePopup orientationPanel;
    private AlertDialog alertDialog;
    private PopupWindow guidePopup;
    public EffectView effectView;
    private ConnectivityManager connectivityManager;
    private boolean popupPending;
    private int composeCount = 0;
    private int pendingIndex = -1;
    private int lastIndex = -1;
    private ComposingSession inputState = new ComposingSession();

    /**
     * Unknown panel names are ignored.
     */
    @Override
    public void onPanelSelected(String name) {
        if ("FontHelperView".equals(name)) {
            setFontHelperMode();
        } else if ("QuickToolContainer".equals(name)) {
            setQuickToolMode();
        } else if ("TranslateCandidateView".equals(name)) {
            setTranslateMode();
        } else if ("InputHelperView".equals(name)) {
            setKeyboardMode(4);
        } else if ("EmojiCombineView".equals(name)) {
            showEmojiCombine();
        }
    }

    /**
     * A no-op when there is no container or no cursor row. Exceptions are logged and swallowed.
     */
    public void removeCursorRow() {
        try {
            if (keyboardContainer == null) {
                return;
            }
            CursorRowView cursor = keyboardContainer.findViewById(R.id.cursor_row);
            if (cursor != null) {
                cursor.setVisibility(View.GONE);
                keyboardContainer.removeView(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on first use and reused afterwards.
     */
    public Transliterator getFloatingHelper() {
        if (transliterator == null) {
            transliterator = new Transliterator(this, getApplicationContext());
        }
        return transliterator;
    }

    @Override
    public void positionKeyPreview(KeyboardProvider.KeyboardKey key, int x, int y, boolean fromMiniKeyboard) {
        View root = getKeyboardView();
        if (root != null) {
            int[] location = new int[2];
            root.getLocationInWindow(location);
            if (!fromMiniKeyboard) {
                final BackgroundManager bgManager = BackgroundManager.instance;

                if (bgManager.isEnabled()) {
                    int startX = root.getLeft() + keyboardContainer.getLatinKeyboardLayout().getLeft();
                    final Point point = bgManager.getTouchPercent();
                    if (point != null) {
                        // the point holds the touch position as a percentage of the key size
                        x = (int) (key.x + key.width * point.x / 100.0F);
                        y = (int) (key.y + key.height * point.y / 100.0F);
                    }
                    bgManager.onKeyTouch(startX + x, getCandidateView().getHeight() + y);
                } else if (effectView != null
                        && effectView.isEnabled()
                        && contentView != null) {
                    // This local shadows the effectView field; the field is reached through
                    // this.effectView.
                    View effectView = this.effectView.getView();
                    if (effectView != null) {
                        // Visibility is changed only when it disagrees with the GL state, so
                        // repeated key presses don't re-set it. The GL effect draws elsewhere and
                        // needs this view hidden.
                        if (effectView.getVisibility() == View.VISIBLE
                                && GlEffectConfig.isGlActive()) {
                            effectView.setVisibility(View.GONE);
                        } else if (effectView.getVisibility() != View.VISIBLE
                                && !GlEffectConfig.isGlActive()) {
                            effectView.setVisibility(View.VISIBLE);
                        }
                    }
                    // The touch is forwarded only when GL is inactive, matching the visibility
                    // toggle above.
                    if (!GlEffectConfig.isGlActive()) {
                        Point point = this.effectView.getTouchPercent();
                        if (point != null) {
                            x = (int) (key.x + key.width * point.x / 100.0F);
                            y = (int) (key.y + key.height * point.y / 100.0F);
                        }
                        int startX = location[0] + x;
                        int startY = location[1] + y;

                        // For bottom-origin channels y is measured up from the content bottom.
                        // Example: content height 1000, location[1] 600, y 50 gives 350.
                        if (ChannelInfo.usesBottomOrigin()) {
                            startY = contentView.getHeight() - location[1] - y;
                        }
                        this.effectView.onKeyTouch(startX, startY, 0);
                    }
                }

                View scrollView = keyboardContainer.getLatinLayout().getScrollView();
                // The LED position is shifted right by the scroll view's width when it is visible,
                // because it sits left of the keys.
                int promptBaseX = x;
                if (scrollView != null && scrollView.getVisibility() == View.VISIBLE) {
                    promptBaseX += scrollView.getWidth();
                }
                LedController.instance.onTouch(promptBaseX, y + getCandidateView().getHeight());
            }
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        String code = emojicon.getEmoji();
        if (fontHelperController != null && fontHelperController.canAnimating()
                && fontHelperController.isEditing()) {
            super.commitText(code, 1);
        } else if (translateCandidateView != null
                && translateCandidateView.isShowing()
                && translateCandidateView.isInputFocused()) {
            getCurrentConnection().commitText(code, 1);
        } else if (emojiSearchView != null && emojiSearchView.isShowing()
                && emojiSearchView.isInputFocused()) {
            getCurrentConnection().commitText(code, 1);
        } else {
            super.commitText(code, 1);
        }
        // The combine panel also records the emoji, whichever target received it.
        if (emojiCombineLayout != null && emojiCombineLayout.isShowing()
                && emojiCombineLayout.getVisibility() == View.VISIBLE) {
            emojiCombineLayout.addEmoji(emojicon);
        }
        new EventTracker(this)
                .setEvent("onEmojiconKey")
                .addParam("package", getCurrentPackageName())
                .addParam("key", code)
                .send();
    }

    @Override
    public void onKeyPress(int primaryCode, int x, int y) {
        KeySoundUtil.updateKeySound(primaryCode, keyboardContainer);
        KeyPressState.setPressing(false);
    }

    @Override
    public void onKeyEventSent(int keyEventCode) {
        // super.onKeyEventSent always runs first. The font helper's own delete runs only when it
        // is shown and holds text.
        if (keyEventCode == KeyEvent.KEYCODE_DEL) {
            if (isFontHelperShown()
                    && !fontHelperController.isTextEmpty()) {
                super.onKeyEventSent(keyEventCode);
                fontHelperController.onDelete();
            } else {
                super.onKeyEventSent(keyEventCode);
            }
        } else {
            super.onKeyEventSent(keyEventCode);
        }
    }

    /**
     * Returns early unless the combine panel is active. The flag is cleared before the listener is
     * told, so re-entrant calls stop at the first check.
     */
    public void hideEmojiCombine(boolean isTemporary, boolean isCheckStatus) {
        if (!emojiCombineActive) {
            return;
        }
        if (keyboardContainer == null) {
            return;
        }
        if (topCandidate != null) {
            topCandidate.setVisibility(View.GONE);
        }
        if (emojiCombineLayout != null) {
            emojiCombineLayout.setVisibility(View.GONE);
            emojiCombineLayout.reset();
        }
        emojiCombineActive = false;
        emojiListener.onPanelHidden("EmojiCombineView", isTemporary, true);
        if (picController != null) {
            picController.setEmojiCombineOpen(false);
        }
        syncKeyboardState(false);
        updateCandidateView(imeState.getActiveType(), getKeyboardProvider().getCurrentKeyboard().getLayoutId(),
                imeState.getActiveType(), false, getKeyboardProvider().getCurrentKeyboard().hasSuggestions());
    }

    public void resetShiftState() {
        if (getKeyboardProvider() != null && getKeyboardView() != null) {
            for (SoftKeyboardLayout keyboard : getKeyboardProvider().getKeyboards()) {
                if (keyboard != null) {
                    int shiftState = keyboard.getShiftState();
                    // Only shift states 1 and 2 are cleared; other states are left as they are.
                    // Keys are redrawn once after the whole loop.
                    if (shiftState == 1 || shiftState == 2) {
                        keyboard.clearShift();
                        keyboard.setShiftLocked(false);
                    }
                }
            }
            getKeyboardView().invalidateAllKeys();
        }
    }

    public void resetLanguageState() {
        switchKeyboard(imeState.currentType);
    }

    @Override
    public void onToolbarClick(View v) {
        hideEmojiPanel();
    }

    @Override
    public void onKeyReleased(int primaryCode) {
        KeyPressState.setPressing(false);
    }

    /**
     * With isCheckStatus set, the saved IS_EMOJI_SEARCH_OPEN flag gates the call, so closing an
     * already-closed search is a no-op.
     */
    public void hideEmojiSearch(boolean isTemporary, boolean isCheckStatus) {
        if (isCheckStatus) {
            boolean emojiSearchOpen = PrefsUtils.getBoolean(this, "IS_EMOJI_SEARCH_OPEN", false);
            if (!emojiSearchOpen) return;
        }

        if (keyboardContainer == null) {
            return;
        }
        if (topCandidate != null) {
            topCandidate.setVisibility(View.GONE);
        }
        if (emojiSearchView != null) {
            emojiSearchView.setVisibility(View.GONE);
            emojiSearchView.clearSearch();
            emojiSearchView.resetState();
        }
        PrefsUtils.putBoolean(this, "IS_EMOJI_SEARCH_OPEN", false);
        syncKeyboardState(false);
        updateCandidateView(imeState.getActiveType(), getKeyboardProvider().getCurrentKeyboard().getLayoutId(),
                imeState.getActiveType(), false, getKeyboardProvider().getCurrentKeyboard().hasSuggestions());
    }

    public void refreshLatinKeyboard() {
        if (getKeyboardView() != null) {
            ((LatinKeyboardView) getKeyboardView()).refreshKeys();
        }
    }

    @Override
    public void onHideWindowInternal(boolean isFromWindowHidden) {
        if (needsSearchClose()) {
            closeSearchAndRestore();
        }
        dismissQuickText();
        hideEmojiPanel();
        dismissQuickToolContainer();
        removeNumberRow();
        dismissSettingsPopup();
        dismissGifBoard();
        dismissVoicePopup();
        dismissTopPanels();
        removeCursorRow();
        if (!isFromWindowHidden) {
            requestHideSelf(0);
            EventBus.getDefault().post(new KeyboardHiddenEvent());
        }
        dismissLanguagePopup(false);
        dismissCalculator();
    }

    public void closeInputPanels() {
        hideEmojiSearch(false, false);
        // Posted so candidate input finishes after the current message completes.
        topCandidate.post(this::finishCandidateInput);
    }

    public void refreshMiniSettings() {
        if (keyboardContainer == null) {
            return;
        }
        MiniSettingViews view = keyboardContainer.findViewById(R.id.mini_setting_view_root);
        if (view != null) {
            view.reload();
        }
    }

    @Override
    public void tryShowPopup() {
        if (FloatingKeyboardHelper.isFloating()) {
            return;
        }
        if (popupPending) {
            View container = keyboardContainer;
            if (container != null) {
                container.post(new Runnable() {
                    @Override
                    public void run() {
                        IBinder windowToken = LorrelixSoftKeyboard.this.getWindow().getWindow().getDecorView()
                                .getWindowToken();
                        SoftKeyboardBase base = LorrelixSoftKeyboard.this;
                        if (base.keyboardContainer != null && base.getCandidateView() != null
                                && windowToken != null && windowToken.isBinderAlive()) {
                            if (LorrelixSoftKeyboard.shouldShowSuggestionPopup(LorrelixSoftKeyboard.this)) {
                                LorrelixSoftKeyboard.showSuggestionPopup(LorrelixSoftKeyboard.this);
                            } else {
                                LorrelixSoftKeyboard.showDefaultPopup(LorrelixSoftKeyboard.this);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onSymbolKey() {
        if (isEnglishMode()) {
            getFloatingHelper().onWindowHidden();
        } else {
            candidateController.handleSymbolKey();
        }
    }

    @Override
    protected InputConnection resolveInputConnection() {
        if (!ArabicKeyboardHelper.supportsArabic()) return null;
        if (emojiSearchView != null && isEmojiSearchInputActive()) {
            return emojiSearchView.getKeyboardEditTextConnection();
        }

        if (GifSearchView.isSearchShowing()) {
            GifSearchView gifSearchView = keyboardContainer.findViewById(R.id.search_root);
            if (gifSearchView != null) {
                return gifSearchView.getKeyboardEditTextConnection();
            }
        }
        if (fontHelperController != null && fontHelperController.isEditing()) {
            return fontHelperController.getKeyboardEditTextConnection();
        }
        if (translateCandidateView != null) {
            // In original-input mode the translate view types into the host app's field, not its
            // own.
            if (translateCandidateView.isOriginalInput())
                return getCurrentConnection();
            return translateCandidateView.getKeyboardEditTextConnection();
        }
        return null;
    }

    /**
     * changed switches between English and French; otherwise the current type is re-applied.
     * Exceptions are swallowed.
     */
    public void removeEnFrView(boolean changed) {
        try {
            if (keyboardContainer == null) return;
            EnFrView enFrView = keyboardContainer.findViewById(R.id.en_fr_root);
            if (enFrView != null) {
                enFrView.setVisibility(View.GONE);
                keyboardContainer.removeView(enFrView);
            }
            if (changed) {
                toggleEnglishFrench();
            } else {
                resetLanguageState();
            }
        } catch (Exception e) {
        }
    }

    public void addArView() {
        removeSettingView();
        if (keyboardContainer == null) {
            return;
        }
        int mHeight = getLatinKeyboardLayout().getHeight();
        ArLayoutView ar = ArLayoutFactory.createArLayoutView(getApplicationContext(), keyboardContainer, mHeight);
        ar.bind(ar, this);
        keyboardContainer.addView(ar);
    }

    /**
     * The app's keyboard cache is cleared before reload so reload cannot return stale layouts.
     * Candidates reset last, against the new layout.
     */
    public void onKeyboardTypeChanged(int type) {
        ((BaseApp) BaseApp.instance).clearKeyboardCache();
        getKeyboardProvider().reload();
        refreshKeyboard();
        if (candidateController != null) {
            candidateController.reset();
        }
    }

    @Override
    public void onSuggestionTouch(float rawX, float rawY, boolean hasSuggestionDeleteViewShow) {
        // A pending suggestion deletion is applied only when its type is not -1. The delete layout
        // is removed either way.
        if (hasSuggestionDeleteViewShow) {
            if (suggestionDeleteLayout != null) {
                if (suggestionDeleteLayout.getmType() != -1) {
                    onSuggestionDeleted(suggestionDeleteLayout.getmPosition(),
                            suggestionDeleteLayout.getmWord(),
                            suggestionDeleteLayout.getmType());
                }
                removeSuggestionLayout();
            }
        }

        // The keyboard's horizontal offset is subtracted only when it is docked and not in
        // one-hand mode.
        if (!FloatingKeyboardHelper.isFloating() && !OneHandConfig.getInstance().isEnabled()) {
            rawX = rawX - KeyboardConfig.instance.getOffsetX();
        }
        LedController.instance.onTouch(rawX, rawY);
    }

    public void hideFontHelper(boolean isTemporary, boolean isCheckStatus) {
        // With isCheckStatus set, the call is skipped unless IS_FONT_HELPER_OPEN is saved as true.
        if (isCheckStatus && !PrefsUtils.getBoolean(this, "IS_FONT_HELPER_OPEN", false)) {
            return;
        }
        if (topCandidate != null) {
            topCandidate.setVisibility(View.GONE);
        }
        if (fontHelperController != null) {
            fontHelperController.setVisibility(View.GONE);
            fontHelperController.clearInput();
            fontHelperController.resetState();
        }
        if (getCandidateView() != null && getCandidateView().getFontHelperView() != null) {
            getCandidateView().getFontHelperView().setHighlighted(false);
        }
        fontHelperShowing = false;
        PrefsUtils.putBoolean(this, "IS_FONT_HELPER_OPEN", false);
        emojiListener.onPanelClosed("FontHelperView", isTemporary);
        restoreMainKeyboard();
        if (miniSettingView != null && miniSettingView.getVisibility() == View.VISIBLE) {
            miniSettingView.updateState();
        }
    }

    /**
     * Redraw comes first, then the rebuild is queued, then the cache is cleared before reload.
     * refreshKeyboard runs only when the keyboard itself changed.
     */
    public void applyKeyboardChange(boolean isNumRowChanged, boolean isCursorRowChanged,
                                    boolean isCursorRowOpen, boolean changedKeyboard) {
        redrawKeyboard();
        KeyboardRebuilder.submit(new KeyboardRebuildTask(this, isNumRowChanged, isCursorRowChanged,
                isCursorRowOpen, true));

        ((BaseApp) BaseApp.instance).clearKeyboardCache();
        getKeyboardProvider().reload();
        if (changedKeyboard) {
            refreshKeyboard();
        }
    }

    @Override
    public void onCandidateClick(int index, String originText) {
        if (!isEnglishMode()) {
            recordCandidatePick(index, originText);
            // A single punctuation or symbol candidate is typed as a key code with key sound, and
            // recorded with an empty source tag. Anything else is picked as a normal candidate.
            if (originText != null && originText.length() == 1
                    && (CursorManager.getInstance().isPunctuation(originText.codePointAt(0))
                    || CursorManager.getInstance().isSymbol(originText.codePointAt(0)))) {
                onCodeInput(originText.codePointAt(0), getCurrentKeyCodes());
                SoundManager.getInstance().playKeySound(keyboardContainer);
                candidateController.pickCandidate(originText, index, "");
            } else {
                candidateController.pickCandidate(originText, index, "from_candidate");
            }
        } else {
            getFloatingHelper().pickCandidate(originText, index, "from_candidate");
        }
    }

    /**
     * Nothing is shown unless the container exists and the window token is alive. The content is
     * measured UNSPECIFIED so the popup takes its natural size. It is placed at the left edge at
     * the container's top in the window, and dismissal is scheduled 3000 ms later.
     */
    public void showBoomPopup() {
        IBinder windowToken = getWindow().getWindow().getDecorView().getWindowToken();
        if (keyboardContainer != null && windowToken != null && windowToken.isBinderAlive()) {
            boomTextPopup = new NightPopupWindow(this);
            boomTextPopup.setClippingEnabled(false);
            boomTextPopup.setBackgroundDrawable(null);
            boomTextPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            View contentView = getLayoutInflater().inflate(R.layout.boom_text_not_avaliable_popup, null);
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));
            boomTextPopup.setContentView(contentView);
            boomTextPopup.setOutsideTouchable(true);
            int[] location = new int[2];
            keyboardContainer.getLocationInWindow(location);
            contentView.setOnClickListener(this::onCandidatePopupClick);
            boomTextPopup.showAtLocation(keyboardContainer, Gravity.TOP | Gravity.LEFT, 0,
                    location[1]);
            keyboardContainer.postDelayed(this::dismissAndResetCandidatePopup, 3000L);
        }
    }

    public void setQuickTextPage(boolean isPaste) {
        if (keyboardContainer == null) {
            return;
        }
        QuickLayout quickText = keyboardContainer.findViewById(R.id.quick_text_root);
        if (quickText != null) {
            // Selecting the page that is already shown closes the quick text panel instead.
            if (isPaste == quickText.isPastePage()) {
                dismissQuickText();
            } else {
                quickText.setCurrentItem(isPaste);
                if (quickToolContainer != null && quickToolContainer.isShowing()) {
                    quickToolContainer.selectPage(isPaste);
                }
            }
        }
    }

    /*
     * Called when a backspace key is pressed
     */
    @Override
    public void onDeleteClick(View v) {
        onKeyEventSent(KeyEvent.KEYCODE_DEL);
        if (emojiCombineLayout != null && emojiCombineLayout.getVisibility() == View.VISIBLE) {
            emojiCombineLayout.deleteEmoji();
        }
    }

    public void dismissLanguagePopup(boolean changed) {
        // Acts only on a showing popup, and the field is nulled so a second call is a no-op. On a
        // change, composing is finished before the type switches. The cache is then cleared so the
        // reload picks up the new keyboard.
        if (clipPopup != null && clipPopup.isShowing()) {
            clipPopup.dismiss();
            clipPopup = null;
            if (changed) {
                clearSuggestions();
                finishComposing();
                imeState.currentType = GlobalLangHelper.INSTANCE.getCurrentKeyboard().getType();
                ((BaseApp) BaseApp.instance).clearKeyboardCache();
                getKeyboardProvider().reload();
                refreshKeyboard();
                resetSavedImeType();
            }
        }
    }

    public void showCalculator() {
        if (keyboardContainer == null) {
            return;
        }
        closeOpenPanels();
        dismissQuickToolContainer();
        // The calculator is added only once. Its height excludes the top candidate bar while that
        // bar takes space.
        if (keyboardContainer.findViewById(R.id.cal_root) == null) {
            int height = keyboardContainer.getHeight();
            if (topCandidate != null && topCandidate.getVisibility() != View.GONE) {
                height = height - topCandidate.getHeight();
            }
            CalculateView calculateView = CalculateViewFactory.createCalculateView(this, keyboardContainer, height);
            calculateView.setListener(this);
            keyboardContainer.addView(calculateView);
        }
    }

    public void setQuickToolPage(boolean isPaste) {
        if (keyboardContainer == null) return;
        if (quickToolContainer != null && quickToolContainer.isShowing()) {
            quickToolContainer.selectPage(isPaste);
        }
    }

    /**
     * The shift state changes only when it differs from the request, so repeated calls don't
     * redraw.
     */
    public void setCapsState(boolean isCaps) {
        if (getKeyboardView() != null) {
            SoftKeyboardLayout keyboard = (SoftKeyboardLayout) getKeyboardView().getKeyboard();
            if (keyboard != null) {
                if (isCaps && !keyboard.isShifted()) {
                    keyboard.setShiftState(1);
                    getKeyboardView().setShifted(true);
                } else if (!isCaps && keyboard.isShifted()) {
                    keyboard.setShiftState(0);
                    getKeyboardView().setShifted(false);
                }
            }
        }
    }

    @Override
    public void hideWindow() {
        // The stat is sent before super.hideWindow and only when a key is set.
        final String name = CursorStatTracker.getInstance().getStatKey();
        if (!TextUtils.isEmpty(name)) {
            com.google.analytics.a_2.d(getCurrentPackageName(), name, "" + imeState.currentType);
        }
        super.hideWindow();
        // Passing true stops onHideWindowInternal from requesting another hide.
        onHideWindowInternal(true);
    }

    @Override
    public void showFontHelperRed() {
        if (fontHelperController != null) {
            fontHelperController.setShowRed(true);
        }
    }

    @Override
    public void updateFontHelperText() {
        View view = fontHelperController;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            String text = getCurrentText();
            fontHelperController.updateText(text);
        }
    }

    protected void applySkin() {
        // Returns unless the skin changed or no skin is set yet.
        if (!SkinManager.skinChanged && SkinManager.getCurrentSkin() != null) {
            return;
        }
        LedController.instance.reset();
        getKeyboardProvider().clear();
        try {
            if (FloatingKeyboardHelper.isFloating()) {
                ensureFloatingLayout();
                applyFloatingTheme();
            }
            getKeyboardView().applySkin(this);
            keyboardContainer.refreshSkin();
            getKeyboardProvider().init(getCurrentInputEditorInfo());
            if (quickToolContainer != null && quickToolContainer.isShowing()) {
                quickToolContainer.applySkin();
            }
            if (emojiSearchView != null && emojiSearchView.isShowing()) {
                emojiSearchView.applySkin();
            }
            if (emojiCombineLayout != null && emojiCombineLayout.isShowing()) {
                emojiCombineLayout.applySkin();
            }
            if (fontHelperController != null
                    && fontHelperController.canAnimating()) {
                fontHelperController.applySkin();
            }
            if (translateCandidateView != null && translateCandidateView.isShowing()) {
                translateCandidateView.applySkin(this);
            }
            if (inputHelperView != null) {
                inputHelperView.applySkin(this);
            }
            inputState.attach(keyboardContainer, false, null);
            if (effectView != null && effectView.needsSkinUpdate()) {
                applyEffectSkin();
            }
            KeyboardTheme.refresh();
            if (OneHandConfig.getInstance().isEnabled()) {
                updateHandShades();
            }
            if (ViewHelper.usesBackgroundSkin()) {
                resetLanguageState();
                applyBackgroundSkin();
            } else {
                applyPreviewSkin(true);
            }
            // contentView is looked up only once and then reused.
            if (contentView == null) {
                contentView = (ViewGroup) getWindow().getWindow().findViewById(android.R.id.content);
            }
            SystemBarHelper.apply(contentView);
            // Reset only after every step succeeds, so a failed apply is retried on the next call.
            SkinManager.skinChanged = false;
        } catch (Exception e) {
            Logger.error(TAG, "applySkin: " + e.getMessage());
        }
    }

    public void dismissSettingsPopup() {
        // The pending one-hand mode is applied only when it was confirmed and is not 0. It is
        // always reset to 0 so it cannot carry over to the next popup.
        if (orientationPanel != null && orientationPanel.isShowing()) {
            orientationPanel.dismiss();
            if (orientationPanel.isConfirmed()
                    && OneHandConfig.getPendingMode() != 0) {
                OneHandConfig.getInstance().setMode(OneHandConfig.getPendingMode());
                OneHandConfig.setPendingMode(0);
                reloadKeyboard();
            } else {
                OneHandConfig.setPendingMode(0);
            }
            orientationPanel = null;
        }
    }

    /**
     * The cursor row is added before removeSettingView runs.
     */
    public void addCursorRowView() {
        if (keyboardContainer != null && getLatinKeyboardLayout() != null) {
            CursorRowView cursor = CursorRowFactory.createCursorRow(this, getLatinKeyboardLayout());
            cursor.setMKeyboard(this);
            keyboardContainer.addView(cursor);
            removeSettingView();
        }
    }
}
