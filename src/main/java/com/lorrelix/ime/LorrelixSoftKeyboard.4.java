package com.lorrelix.ime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.emojicon.emoji.Emojicon;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.annotation.j1_2;
import com.lantarex.ime.TaskRunner;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsCounter;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.ViewHelper;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.ime.cursor.InputCursorHelper;
import com.lorrelix.ime.enfr.EnFrManager;
import com.lorrelix.ime.pic.ExpressionBoardController;
import com.lorrelix.ime.ImeSettings;
import com.lorrelix.ime.statistics.SuggestionDeleteReporter;
import com.lorrelix.ime.t9.T9Manager;
import com.lorrelix.ime.view.InputTypeRecorder;
import com.lorrelix.ime.view.TranslateCandidateView;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.keyboard.config.KeyboardSizeConfig;
import com.lorrelix.keyboard.config.OneHandConfig;
import com.lorrelix.keyboard.floating.FloatingKeyboardHelper;
import com.lorrelix.keyboard.led.LedBoardHelper;
import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.pic.model.Gif;
import com.lorrelix.pic.tenor.GifSearchView;
import com.lorrelix.pic.tenor.GifSearchViews;
import com.lorrelix.quicktext.QuickLayout;
import com.lorrelix.setting.OnResultListener;
import com.lorrelix.softkeyboard.InputKeyboard;
import com.lorrelix.softkeyboard.replacefont.FontHelperView;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.view.ArLayoutView;
import com.lorrelix.softkeyboard.view.CalculateView;
import com.lorrelix.softkeyboard.view.HeightChangePopup;
import com.lorrelix.softkeyboard.view.MiniSettingViews;
import com.lorrelix.softkeyboard.view.SuggestionPopup;
import com.lorrelix.softkeyboard.view.TextSettingView;
import com.lorrelix.sound.SoundManager;
import com.lorrelix.util.CounterUtils;
import com.lorrelix.view.HelperClickListener;
import com.lorrelix.view.KeyboardEditText;
import com.lorrelix.view.common.LabelView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lang.LanguageHelper;
import panel.PanelStateTracker;

public abstract class LorrelixSoftKeyboard extends SoftKeyboardSwipeListener implements ExpressionEventListener,
        HelperClickListener, OnResultListener, PanelStateTracker.Listener {

    @Override
    public void updateLedSize() {
        View mainView = keyboardContainer.getLatinLayout();
        View candidateView = keyboardContainer.getCandidate();
        float width = mainView.getWidth();
        float height = mainView.getHeight() + candidateView.getHeight();
        // Left and right padding are removed only when docked and not one-handed. For example,
        // 1080 wide with 16 + 16 padding gives 1048.
        if (!FloatingKeyboardHelper.isFloating() && !OneHandConfig.getInstance().isOneHand()) {
            width -= KeyboardSizeConfig.INSTANCE.getPaddingLeft() + KeyboardSizeConfig.INSTANCE.getPaddingRight();
        }
        // Bottom padding is removed whenever the keyboard is not floating, including in one-hand
        // mode. Height starts as the layout height plus the candidate height.
        boolean notFloating = !FloatingKeyboardHelper.isFloating();
        if (notFloating) {
            height -= KeyboardSizeConfig.INSTANCE.getPaddingBottom();
        }

        LedBoardHelper.INSTANCE.setBoardSize(width, height);
    }

    @j1_2
    public PopupWindow getQuickToolPopup() {
        return quickToolPopup;
    }

    public boolean isKeyboardEnabled() {
        if (getKeyboardView() != null) {
            // The view's keyboard must be an InputKeyboard, or this cast throws.
            KeyboardProvider keyboard = (InputKeyboard) getKeyboardView().getKeyboard();
            if (keyboard != null) {
                return keyboard.isActionEnabled();
            }
        }
        return false;
    }

    public void hideGifBoard() {
        removeGifBoard();
    }

    public void showGifSearch() {
        if (keyboardContainer == null) {
            return;
        }
        // Every other panel and the candidate list are cleared first, so the GIF search is the
        // only thing shown in the upper area.
        dismissPopups();
        candidateController.clear();
        panelStateTracker.reset();
        hideTranslate(false, false);
        hideInputHelper(false);
        hideFontHelper(false, false);
        hideQuickTool(false, false);
        hideEmojiSearch(false, false);
        // INVISIBLE rather than GONE keeps the reserved height, and isPanelVisible still counts
        // the container as visible.
        upperContainer.setVisibility(View.INVISIBLE);
        upperContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.tenor_upper_height);
        GifSearchView view = GifSearchViews.create(getApplicationContext(), this);
        keyboardContainer.addView(view);
        view.startSearch();
        updateGifSearchLayout();
        // The cursor is locked only after the search view has been added and started.
        InputCursorHelper.getInstance().setLocked(true);
        updateToolbarState();
    }

    protected void updateFontForKeyboard(String keyboardId) {
        // This runs only while the font helper is visible with replacement on. Keyboard ids other
        // than english, french and arabic keep the previous fontReplaceType but still refresh the
        // preview and fonts.
        if (upperContainer != null
                && upperContainer.getVisibility() == View.VISIBLE
                && fontHelperView != null
                && fontHelperView.getVisibility() == View.VISIBLE
                && fontHelperView.isReplaceEnabled()) {
            fontHelperView.setIsFrench("french".equals(keyboardId));
            if ("english".equals(keyboardId) || "french".equals(keyboardId)) {
                fontReplaceType = "TYPE_EN";
                fontHelperView.setFontReplaceType(fontReplaceType);
                if (translateCandidateView != null) {
                    setTranslateType(translateCandidateView.isEnTranslate());
                }
            } else if ("arabic".equals(keyboardId)) {
                fontReplaceType = "TYPE_AR";
                fontHelperView.setFontReplaceType(fontReplaceType);
            }

            fontHelperView.updatePreview(fontHelperView.getDisplayText());
            fontHelperView.refreshFonts();
        }
    }

public void showTextSettingDialog() {
    try {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        TextSettingView view = (TextSettingView) LayoutInflater.from(this).inflate(R.layout.view_text_setting, null);
        view.setListener(this);
        builder.setView(view);
        // Any dialog that is still showing is dismissed before it is replaced, so at most one text
        // setting dialog is open.
        Dialog oldDialog = textSettingDialog;
        if (oldDialog != null && oldDialog.isShowing()) {
            textSettingDialog.dismiss();
        }
        textSettingDialog = builder.create();
        Window window = textSettingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The keyboard view's window token attaches the dialog to the input method window.
        lp.token = getKeyboardView().getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        lp.gravity = Gravity.BOTTOM;
        // The dialog sits above the keyboard. It is raised a further d_42 while an upper panel
        // takes space.
        lp.y = keyboardContainer.getHeight();
        if (isPanelVisible()) {
            lp.y += DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_42);
        }
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        removeMiniSettingView();

        inputSettings.languageType = LanguageHelper.getDefaultLanguageType();
        updateKeyboardType();
        textSettingDialog.show();
        ViewHelper.setupView(view);

        // Posted so the text size refresh runs after the dialog is shown.
        TaskRunner.getInstance().post(this::postTextSizeRefresh);
    } catch (Exception e) {
        e.printStackTrace();
    }
}

    @Override
    public void onTwoFingerSwipeUp(boolean twoFingers) {
    }

    @Override
    public void onTwoFingerSwipeDown(boolean twoFingers) {
    }

    @Override
    public boolean isEnglishMode() {
        KeyboardSwitcher switcher = getKeyboardSwitcher();
        // English mode needs both the english keyboard and an English translate view. Candidate
        // count, paging, moving and selecting then go to the translate controller.
        return switcher != null
                && "english".equals(getKeyboardSwitcher().getCurrentKeyboardId())
                && translateCandidateView != null
                && translateCandidateView.isEnTranslate();
    }

    /**
     * 获取候选词数量
     *
     * @return 候选词数量
     */
    public int getCandidateCount() {
        if (isEnglishMode()) {
            return getTranslateController().getCandidates().size();
        } else {
            return candidateController.getCount();
        }
    }

    /**
     * 是否在显示补全词弹窗
     */
    public boolean isSuggestionPopupShowing() {
        PopupWindow popup = suggestionPopup;
        return popup != null && popup.isShowing();
    }

    /**
     * 点击面板时调用此方法进行埋点
     *
     * @param name 点击的面板项
     */
    public void trackPanelClick(String name) {
        new EventTracker(BaseApp.instance)
                .setEvent("PanelClickEvent")
                .addParam("click", name)
                .send();
    }

public void showTranslateCandidate() {
    if (isSearchShowing()) {
        closeSearch(false);
    }
    dismissPopups();
    hideFontHelper(true, true);
    hideQuickTool(true, true);
    hideInputHelper(true);
    if (translateCandidateView != null && !translateCandidateView.isInitialized()) {
        initTranslateView();
    }
    if (translateCandidateView != null) {
        translateCandidateView.setListener(this);
        translateCandidateView.setVisibility(View.VISIBLE);
        translateCandidateView.setCursorVisible(true);
        KeyboardSizeConfig.INSTANCE.attach(upperContentView);
        if (upperContainer != null) {
            upperContainer.setVisibility(View.VISIBLE);
        }
        if (getCandidateBar() != null && getCandidateBar().getTransliterateIcon() != null) {
            getCandidateBar().getTransliterateIcon().setChecked(true);
        }


        // Records that the translate panel was opened.
        PrefsUtils.putBoolean(this, "IS_TRANSLATE_OPEN_V10", true);

        panelStateTracker.setOpenFeature("TranslateCandidateView");

        lastTranslateTime = System.currentTimeMillis();

        if (getCandidateBar() != null && getCandidateBar().getTransliterateIcon() != null) {
            LabelView icon = getCandidateBar().getTransliterateIcon();
            // The icon was set checked just above, so translation starts whenever the view is in
            // English translate mode.
            if (icon.isChecked() && translateCandidateView.isEnTranslate()) {
                getTranslateController().startTranslate();
            } else if (!icon.isChecked()) {
                if (translateController != null) {
                    translateController.stopTranslate();
                }
            }

            if (translateCandidateView.isEnTranslate()) {
                lastTranslateTime = System.currentTimeMillis();
                // -1 means the count has not yet been read from prefs, so the stored value is
                // loaded only once. Each later open increments only the in-memory value.
                if (transliterateOpenCount == -1) {
                    transliterateOpenCount = PrefsCounter.getInt(this, "TRANSLITERATE_OPEN_TIME", 0);
                }
                transliterateOpenCount = transliterateOpenCount + 1;
                reportTransliterateState(-1, getKeyboardSwitcher().getCurrentKeyboard().getKeyboardName(),
                        inputSettings.getInputMode(), translateCandidateView.isEnTranslate(),
                        getKeyboardSwitcher().getCurrentKeyboard().isTransliterateEnabled());
            }

            setTranslateType(translateCandidateView.isEnTranslate());
            syncKeyboardState(false);
            // The pending refresh is cleared because the view has just been synced.
            pendingTranslateRefresh = false;
            translateCandidateView.setTranslateActive(true);
        }

        if (miniSettingViews != null) {
            if (miniSettingViews.getVisibility() == View.VISIBLE) {
                miniSettingViews.refreshIcons();
            }
        }
    }
}

   @Override
   public void clearTransliterateInput() {
        if (getCandidateBar() != null) {
            getCandidateBar().clearTransliterate();
        }
    }

    @Override
    protected void onSwitchToEnglish() {
    }

    public boolean isGifBoardShowing() {
        ExpressionBoardController controller = this.picController;
        if (controller != null) {
            return controller.isShowing();
        }
        return false;
    }

    public void refreshSuggestions() {
        candidateController.refresh();
    }

    @Override
    public boolean handleSpecialKey(KeyboardProvider.KeyboardKey key) {
        if (candidateController != null && key != null) {
            // 10: enter key
            if (key.codes[0] == 10) {
                candidateController.onEnter();
                // The pressed flag is cleared by hand because returning true consumes the key.
                key.pressed = false;
                return true;
            }

            if (key.isLanguageKey) {
                int[] location = new int[2];
                keyboardContainer.getStandardKeyboardView().getLocationOnScreen(location);
                key.pressed = false;
                showGlobalLangPopup(key.x + location[0], key.y + location[1], "longPress");
                return true;
            }

            if (key.isLayoutSwitchKey) {
                // The default candidate is committed before the layout flips, so composing text is
                // not lost. The same keyboard id is then reloaded with the alternate layout
                // toggled.
                candidateController.commitDefault("from_first");
                clearSuggestions();
                key.pressed = false;
                KeyboardConfig config = key.getKeyboard().getConfig();
                config.setAltLayout(!config.isAltLayout());
                getKeyboardSwitcher().load(getCurrentInputEditorInfo(),
                        config.getKeyboardId());
                return true;
            }
        }
        return false;
    }

    @Override
    public void onKeyboardHeightChanged(int currentHeight) {
        if (keyboardContainer == null) {
            return;
        }
        redrawKeyboard();
        // Main and secondary keyboards both take the new height and keep their own width scale.
        // Null slots are skipped.
        InputKeyboard[] keyboards = getKeyboardSwitcher().getMainKeyboards();
        for (InputKeyboard keyboard : keyboards) {
            if (keyboard != null) {
                keyboard.resize(currentHeight, keyboard.getWidthScale());
            }
        }
        keyboards = getKeyboardSwitcher().getSecondaryKeyboards();
        for (InputKeyboard keyboard : keyboards) {
            if (keyboard != null) {
                keyboard.resize(currentHeight, keyboard.getWidthScale());
            }
        }
        // Open quick text and the GIF board are closed because they were sized for the old height.
        resetKeyboardLayout();
        dismissQuickText();
        removeGifBoard();
        keyboardContainer.getStandardKeyboardView().requestLayout();
    }

    @Override
    public void onGifClick(Gif gif) {
        sendGif(gif, false);
    }

    public void moveCandidateNext() {
        if (isEnglishMode()) {
            getTranslateController().moveNext();
        } else {
            candidateController.moveNext();
        }
    }

    /**
     * 删除一个词
     */
    public void onSuggestionDeleted(int position, String word, int type) {
        dismissSuggestionDeleteView();
        candidateController.deleteSuggestion(position, type);
        String keyboard = LanguageHelper.getLanguageName(inputSettings.languageType);
        SuggestionDeleteReporter.report(word, keyboard, String.valueOf(type));

        // The counter key is the prefix joined to the language name. For example, type 1 with the
        // name "Arabic" gives "BadWordsCountArabic". Every type other than 1 counts as an
        // incorrect word.
        CounterUtils.increment((type == 1 ? "BadWordsCount" : "IncorrectWordsCount") + keyboard);

        ToastUtils.show(this, R.string.suggestion_delete_tips);
    }

    public void toggleEnglishFrench() {
        setEnglishFrench(true);
    }

    /**
     * 切换输入框的输入状态
     *
     * @param isNeedChange true：开启， false:关闭
     * @return 是否改变了状态
     */
    public boolean toggleEditFocus(boolean isNeedChange) {
        if (isNeedChange) {
            // Returns true only when the focus state actually changed. Asking for the current
            // state returns false.
            if (!KeyboardEditText.getIsFocus()) {
                KeyboardEditText.setFocus(true);
                return true;
            }
        } else {
            if (KeyboardEditText.getIsFocus()) {
                KeyboardEditText.setFocus(false);
                return true;
            }
        }
        return false;
    }

    protected boolean isPanelVisible() {
        // INVISIBLE counts as visible here; only GONE hides the panel.
        return upperContainer != null && upperContainer.getVisibility() != View.GONE;
    }

    public void clearGifSearch() {
        ((GifSearchView) keyboardContainer.findViewById(R.id.search_root)).clearSearch();
    }

    /**
     * 切换默认的英法语言
     */
    public void setEnglishFrench(boolean sync) {
        // This flips the French flag but persists it only when sync is true. The language type
        // then follows the flag, and the switcher is cleared so the keyboards are rebuilt.
        EnFrManager.getInstance().setFrench(!EnFrManager.getInstance().isFrench());
        if (sync){
            EnFrManager.getInstance().saveFrench(EnFrManager.getInstance().isFrench());
        }
        inputSettings.languageType = EnFrManager.getInstance().isFrench() ? 15 : 2;
        ((BaseApp) BaseApp.instance).refreshLanguage();
        getKeyboardSwitcher().clear();
        updateKeyboardType();
    }

    @Override
    public void onNumberKeyPressed(String text) {
        SoundManager.getInstance().playKeySound(keyboardContainer);
        commitInputText(text);
        com.google.analytics.a_2.m(getCurrentPackageName(), text);
        EventTracker eventTracker = new EventTracker(getApplication());
        eventTracker.setEvent("On_Number_Key").addParam("labelText", text).send();
    }

    @Override
    protected void requestInputHelper(int type) {
        // Type 0 is never shown inside this app's own package.
        if (type == 0){
            if ("com.lorrelix.softkeyboard.sa".equals(getCurrentPackageName())){
                return;
            }
        }
        showInputHelper(type, null);
    }

    public void resetSuggestions() {
        candidateController.reset();
    }

    public boolean isCurrentAppSupported() {
        return isSupportedPackage(getCurrentPackageName());
    }

    public void clearSuggestions() {
        candidateController.clear();
    }

    public void toggleGameMode() {
        FloatingKeyboardHelper.setGameMode(!FloatingKeyboardHelper.isGameMode());
        if (FloatingKeyboardHelper.isGameMode()) {
            ToastUtils.show(this, R.string.game_mode_active);
        } else {
            ToastUtils.show(this, R.string.game_mode_closed);
        }
        refreshKeyboardMode();
    }

    @Override
    public void onCandidatePageDown() {
        if (isEnglishMode()) {
            getTranslateController().pageDown();
        } else {
            candidateController.pageDown();
        }
    }

    public void resetStandardKeyboard() {
        try {
            keyboardContainer.getStandardKeyboardView().reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void showInputHelper(int type, Emojicon emojicon) {
        if (isSearchShowing()) {
            closeSearch(false);
        }

        if (inputHelperView == null || upperContainer == null) {
            return;
        }

        // A helper type that is disabled in settings falls back to 3. So does type 0 while the
        // number row is on.
        if (!ImeSettings.getInstance().isInputHelperEnabled(type)) {
            type = 3;
        }

        if (type == 0
                && PrefsUtils.getBoolean(this, "IS_NUMBER_ROW", false)) {
            type = 3;
        }

        inputHelperType = type;

        InputTypeRecorder.setCurrentType(type);

        // Type 3 hides the helper and reopens whichever panel was last recorded as open, so that
        // panel comes back after the helper closes.
        if (type == 3) {
            hideInputHelper(false);
            String openFeature = panelStateTracker.getOpenFeature();
            if ("FontHelperView".equals(openFeature)) {
                openFontHelper();
            } else if ("QuickToolContainer".equals(openFeature)) {
                openQuickTool();
            } else if ("TranslateCandidateView".equals(openFeature)) {
                showTranslateCandidate();
            }
            return;
        }

        // Type 4 only makes the existing helper visible and does not replace its data.
        if (type == 4) {
            if (!inputHelperView.isInitialized()) {
                bindInputHelper();
            }
            upperContainer.setVisibility(View.VISIBLE);
            inputHelperView.setVisibility(View.VISIBLE);
            return;
        }

        // Type 5 hides every upper panel and opens nothing.
        if (type == 5) {
            hideQuickTool(true, false);
            hideTranslate(true, false);
            hideFontHelper(true, false);
            hideEmojiSearch(false, false);
            hideInputHelper(true);
            return;
        }
        // Only type 7 passes true as the third argument to closeQuickTool.
        closeQuickTool(true, true, type == 7, false);
        hideFontHelper(true, true);
        hideTranslate(true, true);
        hideEmojiSearch(false, true);

        List<String> data = new ArrayList<>();
        String[] suggestions;
        if (type == 1) {
            suggestions = getResources().getStringArray(R.array.input_helper_email);
        } else if (type == 2) {
            suggestions = getResources().getStringArray(R.array.input_helper_url);
        } else if (type == 0) {
            suggestions = getResources().getStringArray(R.array.input_helper_password);
        } else if (type == 6) {
            suggestions = new String[]{};
        } else if (type == 7) {
            // Type 7 needs a non-null emojicon; the other types may pass null. An emoji "x" yields
            // "x×3", "x×5", "x×10" and "x×20".
            String suggest = emojicon.getEmoji();
            suggestions = new String[]{suggest + "×3", suggest + "×5", suggest + "×10", suggest + "×20"};
        } else {
            suggestions = new String[]{};
        }

        if (type == 6) {
            if (inputHelperView.getInstagramEmojiSource() == null) {
                bindInputHelper();
            }
            data.addAll(inputHelperView.getInstagramEmojiSource());
        } else {
            data.addAll(Arrays.asList(suggestions));
        }

        if (type == 1) {

            // The last used address moves to the front only when it is already in the list. Other
            // addresses are never added.
            String lastMail = PrefsUtils.getString(BaseApp.instance, "INPUT_HELPER_EMAIL", "");
            if (!TextUtils.isEmpty(lastMail)) {
                int index = data.indexOf(lastMail);
                if (index != -1) {
                    data.remove(index);
                    data.add(0, lastMail);
                }
            }
        }
        if (!inputHelperView.isInitialized()) {
            bindInputHelper();
        }
        upperContainer.setVisibility(View.VISIBLE);
        inputHelperView.setData(data, type);
        inputHelperView.setVisibility(View.VISIBLE);
        inputHelperView.setListener(this);
        // Posted so showBottomView runs after the container has been laid out with its new
        // content.
        upperContainer.post(this::showBottomView);
        KeyboardSizeConfig.INSTANCE.attach(upperContentView);

        panelStateTracker.setOpenFeature("InputHelperView");

    }

    public void reloadKeyboard() {
        if (getKeyboardSwitcher() != null) {
            String name = getKeyboardSwitcher().getCurrentKeyboardId();
            // Shift state is read before clear() because the reloaded keyboard starts fresh. It is
            // reapplied only when it was non-zero, and only then are the keys redrawn.
            int option = getKeyboardSwitcher().getCurrentKeyboard().getShiftState();
            EditorInfo info = getCurrentInputEditorInfo();
            getKeyboardSwitcher().clear();
            getKeyboardSwitcher().load(info, name);
            removeMiniSettingView();
            applyLanguageType(inputSettings.languageType);
            if (candidateController != null) {
                candidateController.setSelection(0, false);
            }
            if (option != 0) {
                getKeyboardSwitcher().getCurrentKeyboard().setShiftState(option);
                if (getKeyboardView() != null) {
                    getKeyboardView().refreshKeys(true);
                }
            }
        }
    }

    public boolean isNetworkConnected() {
        // The default is true, so a SecurityException when reading network state reports
        // connected. The manager is looked up once and cached.
        boolean isOpen = true;
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
            }
            NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();

            if (activeInfo == null
                    || !activeInfo.isConnected()
                    || activeInfo.getState() != NetworkInfo.State.CONNECTED) {
                isOpen = false;
            }
        } catch (SecurityException ignored) {
        }
        return isOpen;
    }

    /**
     * 当选择补全词弹窗中的一个词时
     *
     * @param text     选择的词
     * @param position 词的位置
     */
    public void selectPopupSuggestion(String text, int position) {
        if (isEnglishMode()) {
            getTranslateController().selectSuggestion(text, position, "from_popup");
        } else {
            candidateController.selectSuggestion(text, position, "from_popup");
        }
    }

    /**
     * 更新自动纠错的状态
     * @param auto 是否开启
     */
    public void updateAutoCorrect(boolean auto) {
        resetKeyboardLayout();
        InputCursorHelper.getInstance().setAutoCorrect(auto);
        syncKeyboardState(false);
    }

    @Override
    public void onEmojiPanelClosed() {
        // Closing the emoji panel resets the helper only when the repeated-emoji helper, type 7,
        // is showing.
        if (inputHelperType == 7) {
            requestInputHelper(3);
        }
    }

    @Override
    public void onPendingKeyboardChanged() {
        ((BaseApp) BaseApp.instance).refreshLanguage();
        getKeyboardSwitcher().clear();
        updateKeyboardType();
    }

    public boolean isLayoutSelectShowing() {
        return keyboardContainer.findViewWithTag("LayoutSelect") != null;
    }

    public void refreshKeyboardConfig(KeyboardConfig config) {
        // This acts only in debug mode and only when the config is the one in use. Any failure
        // while reapplying the keyboard is ignored.
        if (!debugEnabled) {
            return;
        }

        if (getKeyboardConfig() != config) {
            return;
        }
        try {
            InputKeyboard keyboard = getKeyboardSwitcher().getCurrentKeyboard();
            onKeyboardSet(keyboard, keyboard);
        } catch (Exception ignored) {
        }
    }

    public void updateKeyboardForText(String text) {
        if (getKeyboardView() == null) {
            return;
        }

        InputKeyboard keyboard = (InputKeyboard) getKeyboardView().getKeyboard();
        if (keyboard == null) {
            return;
        }
        // Empty text always enables the action key. Otherwise the current setting stays, and only
        // the action key is redrawn.
        if (TextUtils.isEmpty(text)) {
            keyboard.setActionEnabled(true);
        } else {
            keyboard.setActionEnabled(keyboard.isActionEnabled());
        }

        KeyboardProvider.KeyboardKey key = keyboard.getActionKey();
        if (key != null) {
            getKeyboardView().invalidateKey(key);
        }
    }

    public static boolean debugEnabled;
    public void dismissArabicSwap(boolean changed) {
        try {
            if (keyboardContainer == null) {
                return;
            }
            ArLayoutView arRoot = (ArLayoutView) keyboardContainer.findViewById(R.id.arabic_swap_root);
            if (arRoot != null) {
                arRoot.setVisibility(View.GONE);
                keyboardContainer.removeView(arRoot);
            }

            // A confirmed swap switches to language type 13 and rebuilds the keyboards. Otherwise
            // the previous language state is restored. The swap view is removed either way.
            if (changed) {
                inputSettings.languageType = 13;
                onPendingKeyboardChanged();
            } else {
                resetLanguageState();
            }
        } catch (Exception ignored) {

        }
    }
    public boolean isFontHelperShowing() {
        return fontHelperView != null
                && fontHelperView.getVisibility() == View.VISIBLE
                && fontHelperView.isReplaceEnabled();
    }

    @Override
    public void commitText(CharSequence text, int newCursorPosition) {
        // Helper text is cleared and T9 is deactivated before the text goes to the editor.
        clearInputHelperText();
        T9Manager.getInstance().setActive(false);
        super.commitText(text, newCursorPosition);
    }

    public void dismissCalculator() {
        if (keyboardContainer == null) {
            return;
        }
        try {
            CalculateView calRoot = (CalculateView) keyboardContainer.findViewById(R.id.cal_root);
            // When there is no calculator view this does nothing, and failures are ignored.
            if (calRoot != null) {
                calRoot.setVisibility(View.GONE);
                keyboardContainer.removeView(calRoot);
            }
        } catch (Exception ignored) {

        }
    }

    public boolean isRepeatedInput() {
        // True only once composeCount reaches 2.
        return composeCount > 1;
    }

    private int composeCount = 0;
    /**
     * Both fields start at zero through a chained assignment, so fontHelperOpenedAt also gets 0
     * when this field is initialised.
     */
    private Long lastTranslateTime = fontHelperOpenedAt = 0L;
    private int transliterateOpenCount = -1;
    private int fontHelperOpenCount = -1;

    public void commitFontHelperText(String text, boolean isFromFontHelper) {
        // Only composing text is replaced, and nothing happens while the controller is busy. The
        // flag is set before the update so code reached from the update can tell where it came
        // from.
        if (candidateController != null
                && candidateController.hasComposing()
                && !candidateController.isBusy()) {
            fromFontHelper = isFromFontHelper;
            this.updateComposingText(text, 1);
        }
    }

    private boolean fromFontHelper;

    private int stateValue;

    private int inputHelperType;
    protected CandidateController candidateController;

    private TranslateCandidateController translateController;

    private ExpressionBoardController picController;

    private PopupWindow quickToolPopup;

    private boolean enabled = true;
    private AlertDialog textSettingDialog;
    private GestureState gestureState;
    private View anchorView;
    private PopupWindow popupWindow;
    private HeightChangePopup heightChangePopup;
    private SuggestionPopup suggestionPopup;
    private int popupOffset;
    private FrameLayout frameLayout;
    private boolean stateFlag;
    private MiniSettingViews miniSettingViews;
    private ConnectivityManager connectivityManager;
    private PanelStateTracker panelStateTracker;

    private Handler handler;

    @Override
    public void onFloatingToggled(boolean fromClick) {
        super.onFloatingToggled(fromClick);
        refreshKeyboardMode();

        KeyboardSizeConfig.INSTANCE.refresh();
        // Entering floating mode saves the one-hand mode and width and then resets one-hand mode.
        // Leaving floating mode restores them, so a one-hand layout survives a floating round
        // trip.
        if (FloatingKeyboardHelper.isFloating()) {
            FloatingKeyboardHelper.saveOneHandState(OneHandConfig.getInstance().getMode(),
                    OneHandConfig.getInstance().getWidth());
            OneHandConfig.getInstance().reset();
            reloadKeyboard();
        } else {
            // The saved width goes into position and the saved mode into offsetX, so restore
            // receives the mode first and the width second. Zero for both means nothing was saved,
            // and the one-hand layout is left alone.
            int position = FloatingKeyboardHelper.getSavedWidth();
            int offsetX = FloatingKeyboardHelper.getSavedMode();
            if (position != 0 || offsetX != 0) {
                OneHandConfig.getInstance().restore(offsetX, position);
                reloadKeyboard();
            }
        }

        // Only user clicks are tracked. The package goes under on_package or off_package depending
        // on the new state.
        if (fromClick) {
            EventTracker tracker = new EventTracker(this).setEvent("floating");
            EditorInfo info = getCurrentInputEditorInfo();
            if (FloatingKeyboardHelper.isFloating()) {
                tracker.addParam("on_package", info.packageName);
            } else {
                tracker.addParam("off_package", info.packageName);
            }
            tracker.send();
        }
    }

    @Nullable
    public QuickLayout getQuickTextLayout() {
        // Returns null when the quick text layout is not attached.
        return (QuickLayout) keyboardContainer.findViewById(R.id.quick_text_root);
    }

}
