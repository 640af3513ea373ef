package com.lorrelix.ime;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.Nullable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.lorrelix.api.ApiClient;
import com.lorrelix.api.model.GifTypeEntity;
import com.lorrelix.api.model.InputHelperItem;
import com.lorrelix.baseapp.AppConfig;
import com.lorrelix.baseapp.BackgroundManager;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baseapp.ComposingSession;
import com.lorrelix.baseapp.EffectConfig;
import com.lorrelix.baselibrary.base.BaseObserver;
import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.common.util.ColorUtils;
import com.lorrelix.common.util.ViewUtils;
import com.lorrelix.gleffect.GlEffectHelper;
import com.lorrelix.hand.HandWriteConfig;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.ime.pic.ExpressionBoardController;
import com.lorrelix.ime.setting.InputHelpSettings;
import com.lorrelix.ime.view.InputHelpLogger;
import com.lorrelix.ime.view.InputHelperView;
import com.lorrelix.ime.view.KeyboardViewContainerView;
import com.lorrelix.ime.view.LayoutSelectView;
import com.lorrelix.ime.view.SuggestionDeleteLayout;
import com.lorrelix.ime.view.SuggestionHolder;
import com.lorrelix.keyboard.Keyboard;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.pic.expression.ad.ExpressionAdHelper;
import com.lorrelix.setting.OnResultListener;
import com.lorrelix.softkeyboard.LatinKeyboard;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.AnimatedSkinDrawable;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.translate.FloatTranslateActivity;
import com.lorrelix.softkeyboard.translate.TranslateHelper;
import com.lorrelix.softkeyboard.translate.TranslateManager;
import com.lorrelix.softkeyboard.view.CursorPopupWindow;
import com.lorrelix.softkeyboard.view.HeightChangePopup;
import com.lorrelix.softkeyboard.view.MiniSettingViews;
import com.lorrelix.sound.SoundManager;
import com.lorrelix.util.ClipboardUtil;
import com.lorrelix.util.ExpressionEvaluator;
import com.lorrelix.util.FileCacheUtil;
import com.lorrelix.util.Logger;
import com.lorrelix.util.TextUtil;
import com.lorrelix.view.FocusChangeListener;
import com.lorrelix.view.candidate.CustomCandidateView;

import effect.EffectView;
import emoji.EmojiHelper;
import event.TranslateEvent;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import report.CandidateReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Base input method that adds clipboard prompts, translation, the expression board, the input
 * helper and skin effects on top of SoftKeyboardSwipeListener; subclasses finish it, which is why
 * it is abstract.
 */
public abstract class LorrelixSoftKeyboard extends SoftKeyboardSwipeListener implements ExpressionEventListener, FocusChangeListener,
        OnResultListener, EmojiHelper.EmojiListenerCallback {
    private static final String TAG = "com.lorrelix.ime.LorrelixSoftKeyboard";
    public static boolean debugEnabled;
    private boolean isPendingUpdate;
    private boolean pendingPaste;
    private boolean emojiCombineActive;
    private String pendingText;
    private int composeCount;
    public boolean showing;
    private int candidateMode;
    private SuggestionDeleteLayout suggestionDeleteLayout;
    private Handler handler;
    private Dialog dialog;
    private EmojiHelper emojiHelper;
    private boolean fontHelperWasEnabled;
    private PopupWindow clipPopup;
    private int cursorOffset;
    private PopupWindow tipPopup;
    private TextView composingTextView;
    private FrameLayout frameLayout;
    private View anchorView;
    private SuggestionHolder candidateHolder;
    private GestureState gestureState;
    private boolean isFromFontHelper;
    private boolean floatingShown;
    private boolean enTransliterateEnabled;
    private boolean hasPendingCommit;
    private boolean translateShown;
    private ExpressionBoardController picController;
    protected CandidateManager candidateController;
    private InputSessionHelper inputSessionHelper;
    private MiniSettingViews miniSettingView;
    private HeightChangePopup heightChangePopup;
    private AlertDialog alertDialog;
    private CursorPopupWindow cursorPopupWindow;
    private int lastCursorPosition;
    private int lastCursorEnd;
    private PopupWindow emojiPopup;
    private PopupWindow boomTextPopup;
    public EffectView animationPlayer;
    private ConnectivityManager connectivityManager;
    private boolean keyboardVisible;
    private int keyboardState = 0;
    private List punctuationList = new ArrayList<>();
    private int candidateCount = 0;
    private Long fontHelperOpenedAt;
    private Long lastTranslateTime = fontHelperOpenedAt = 0L;
    private int lastOrientation = -1;
    private int lastKeyboardType = -1;
    private int lastSelectionIndex = -1;
    private int pendingIndex = -1;
    private boolean enabled = true;
    private ComposingSession inputState = new ComposingSession();
    /**
     * Counts down 4000 ms with 1000 ms ticks, but ticks do nothing; only the finish matters,
     * removing the pasted prompt about four seconds after it appears.
     */
    private CountDownTimer pasteTimer = new CountDownTimer(4000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Failures here are logged, not rethrown, so a removal error cannot surface from the
            // timer callback.
            try {
                LorrelixSoftKeyboard.removePastedViewFor(LorrelixSoftKeyboard.this);
            } catch (Exception e) {
                Logger.debug(LorrelixSoftKeyboard.getLogTag(), e.getMessage());
            }
        }
    };

    /**
     * Empty text only dismisses the prompt; in both cases the prompt is removed and the clipboard
     * helper cleared afterwards.
     */
    private void onPasteTextClick(String text, View v) {
        new EventTracker(BaseApp.context)
                .event("PastedEvent")
                .param("name", "点击悬浮提示")
                .send();
        if (!TextUtils.isEmpty(text)) {
            // Suggestions are cleared before committing so the pasted text is not merged into an
            // open candidate list.
            clearSuggestions();
            commitExpression(text);
        }
        removePastedView();
        ClipboardUtil.getInstance().clear();
    }

    private void onTranslateClick(String text, View v) {
        FloatTranslateActivity.start(BaseApp.context, text);
        removePastedView();
        TranslateHelper.clearCache();
        new EventTracker(BaseApp.context)
                .event("PastedEvent")
                .param("name", "Translate")
                .send();
        TranslateManager.getInstance().trackPopup(false);
        ClipboardUtil.getInstance().clear();
    }

    /**
     * Ignores null events, empty text, and editors in this keyboard's own package.
     */
    private void translateEvent(TranslateEvent event) {
        if (event == null) {
            return;
        }
        if (TextUtils.isEmpty(event.getText())) {
            return;
        }

        if ("com.lorrelix.softkeyboard.sa".equals(getCurrentPackage())) {
            return;
        }
        TranslateHelper.getInstance(BaseApp.context).translate(event.getText());
    }

    private void onPasteCloseClick(View v) {
        new EventTracker(BaseApp.context)
                .event("PastedEvent")
                .param("name", "关闭")
                .send();
        removePastedView();
        ClipboardUtil.getInstance().clear();
    }

    /**
     * Nothing is shown without a paste container.
     */
    private void showPasteView(String text) {
        if (getPasteContainer() == null) {
            return;
        }
        ClipboardUtil.getInstance().hide();

        View view = getLayoutInflater().inflate(R.layout.pasted_view, getPasteContainer(), false);
        KeyboardConfig.INSTANCE.applyTheme(view);

        TextView title = view.findViewById(R.id.pasted_title);
        TextView pastedText = view.findViewById(R.id.pasted_str);
        TextView translate = view.findViewById(R.id.pasted_translate);
        ImageView closeImage = view.findViewById(R.id.pasted_close);
        ViewUtils.setBackground(view, SkinManager.getDrawable(this, "bkg_panel.png", R.drawable.sg_candidate_view_bkg));
        closeImage.setImageDrawable(SkinManager.getDrawable(this, "ic_close.png", R.drawable.ic_close));
        int textColor = SkinManager.getColor("color_candidates_text", -11247505);
        int hintColor = ColorUtils.withAlpha(textColor, 153.0F);
        title.setTextColor(hintColor);
        pastedText.setTextColor(textColor);
        translate.setTextColor(textColor);

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(DimenUtils.getDimenPixels(com.lorrelix.baselibrary.R.dimen.d_16));
        int strokeColor = SkinManager.getColor("color_font_help_disable", 0);
        // A colour of 0 counts as unset, so the skin's stroke colour is used only when it is
        // non-zero and the skin is not the default one; otherwise the hint colour is used.
        shape.setStroke(2, (strokeColor != 0 && !SkinManager.isDefaultSkin) ? strokeColor : hintColor);
        translate.setBackground(shape);
        pastedText.setText(TextUtil.formatText(text));
        title.setOnClickListener(v -> handleFloatingPaste(text, v));
        pastedText.setOnClickListener(v -> onPasteTextClick(text, v));
        translate.setOnClickListener(v -> {
            onTranslateClick(text, v);
        });
        closeImage.setOnClickListener(v -> {
            onPasteCloseClick(v);
        });

        // The prompt takes the candidate view's place: that view is made invisible and the prompt
        // reuses its layout params, so it gets the same size. The auto-dismiss timer starts only
        // when the prompt was actually added.
        if (getCandidateView() != null) {
            getCandidateView().setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams layoutParams = getCandidateView().getLayoutParams();
            if (keyboardContainer != null) {
                keyboardContainer.addView(view, layoutParams);
                pasteTimer.start();
            }
        }
    }

    private void showPicBoard() {
        // Only a GONE candidate bar is left in the height; an INVISIBLE one still takes space and
        // is subtracted.
        int height = keyboardContainer.getHeight();
        if (candidateBar != null && candidateBar.getVisibility() != View.GONE) {
            height -= candidateBar.getHeight();
        }
        picController.show(this, keyboardContainer, height);
    }

    /**
     * View ids map to keyboard types: left 0, mid 1, right 2, qwerty 3, multi 4; any other id
     * keeps the saved type.
     */
    private void onLayoutSelected(LayoutSelectView view, View v) {
        int keyboardType = 0;
        int savedType = PrefsUtils.getInt(BaseApp.context, "CURRENT_KEYBOARD_TYPE", 0);
        switch (v.getId()) {
            case androidx.legacy.v4.R.id.left:
                break;
            case R.id.mid:
                keyboardType = 1;
                break;
            case R.id.multi:
                keyboardType = 4;
                break;
            case R.id.qwerty:
                keyboardType = 3;
                break;
            case androidx.legacy.v4.R.id.right:
                keyboardType = 2;
                break;
            default:
                keyboardType = savedType;
                break;
        }
        keyboardContainer.removeView(view);
        // The type is stored before the reload and refresh calls below, so anything reading
        // CURRENT_KEYBOARD_TYPE during them sees the new value.
        PrefsUtils.putInt(BaseApp.context, "CURRENT_KEYBOARD_TYPE", keyboardType);
        removeMiniSettingView();
        HandWriteConfig.INSTANCE.setState(20);
        ((BaseApp) BaseApp.context).reload();
        getKeyboardSwitcher().refresh();
        updateKeyboardType();
        if (candidateController != null) {
            candidateController.reset();
        }
    }

    /**
     * Does nothing while there is no expression board controller.
     */
    private void applyLayoutChange() {
        if (picController != null) {
            resetStandardKeyboard3();
            resetKeyboardLayout();
            int offset = keyboardContainer.getHeight();
            if (candidateBar != null && candidateBar.getVisibility() != View.GONE) {
                offset -= candidateBar.getHeight();
            }
            // An open search bar is closed before the board is shown with the pending selection.
            if (isSearchShowing()) {
                closeSearchAndRestore();
            }
            picController.showWithSelection(this, keyboardContainer, offset, pendingIndex, pendingText);
            // The pending index and text are used once; resetting them to -1 and null stops a
            // later open from reusing them.
            pendingIndex = -1;
            pendingText = null;

            ExpressionAdHelper.getInstance().onKeyboardHidden();
        }
    }

    private void bindInputHelper() {
        if (inputHelperView != null) {
            inputHelperView.initView();
            inputHelperView.setOnTextClickListener(this::onInputHelperClick);
            inputHelperView.setOnCloseListener(this::onInputHelperClose);
        }
    }

    /**
     * The entry at the current font size index is the one marked as selected.
     */
    private void showFontSizeCandidates() {
        String[] sizes = getResources().getStringArray(R.array.text_size_change_candidate);
        ArrayList<CandidateLabel> list = new ArrayList<>();
        for (String size : sizes) {
            list.add(new CandidateLabel(size, false));
        }
        getCandidateView().setCandidates(list, FontManager.getInstance().getSizeIndex(), false, false);
    }

    /**
     * Holds ASCII marks plus the fullwidth exclamation mark and the Arabic comma, question mark
     * and semicolon.
     */
    private void initPunctuationList() {
        punctuationList.clear();
        punctuationList.add(".");
        punctuationList.add(",");
        punctuationList.add("!");
        punctuationList.add("\uff01");
        punctuationList.add("?");
        punctuationList.add(";");
        punctuationList.add("\u060c");
        punctuationList.add("\u061f");
        punctuationList.add("\u061b");
    }

    private void showFontSizeCandidatesDelayed() {
        // Shows the size list at least 100 ms after the queued run; with the post below that is
        // one message-queue pass plus the delay.
        keyboardContainer.postDelayed(() -> showFontSizeCandidates(), 100L);
    }

    /**
     * Returns null when there is no keyboard switcher or the current layout disables extra keys.
     */
    @Nullable
    private Keyboard.Key getFirstExtraKey() {
        if (getKeyboardSwitcher() != null) {
            LatinKeyboard keyboard = getKeyboardSwitcher().getCurrentKeyboard();
            if (!keyboard.getLayoutConfig().isExtraKeyDisabled()) {
                return keyboard.getFirstExtraKey();
            }
        }
        return null;
    }

    private void bindQuickTextView() {
        quickTextView.setup(this, this);
        quickTextView.setOnCloseListener(view -> onQuickTextClose(view));
        quickTextView.setOnTextClickListener((adapter, view, position) -> onQuickTextClick(adapter, view, position));
        updateQuickTextView();
    }

    private void scheduleFontSizeCandidates() {
        keyboardContainer.post(() -> showFontSizeCandidatesDelayed());
    }

    /**
     * Any null in the chain, or any exception, gives false; true only when the window token's
     * binder is alive.
     */
    private boolean isWindowTokenValid() {
        try {
            Window window = getWindow().getWindow();
            if (window == null) {
                return false;
            }
            View decorView = window.getDecorView();
            if (decorView == null) {
                return false;
            }
            IBinder token = decorView.getWindowToken();
            if (token == null) {
                return false;
            }
            return token.isBinderAlive();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Write failures are swallowed and the entity is always returned, so the stream still delivers
     * it when caching fails.
     */
    private GifTypeEntity cacheGifType(GifTypeEntity entity) throws Exception {
        try {
            FileCacheUtil.writeObject(entity, getCacheDir().getAbsolutePath() + "/gifType");
        } catch (Exception e) {
            // caching is best effort
        }
        return entity;
    }

    private void removeSuggestRoot() {
        if (inputRootView != null) {
            View view = inputRootView.findViewById(R.id.suggest_root);
            if (view != null) {
                inputRootView.removeView(view);
            }
        }
        // The field is cleared even when the root view is null.
        suggestionDeleteLayout = null;
    }

    /**
     * Counts as showing only when the view exists, has data and is visible.
     */
    private boolean isInputHelperShowing() {
        return inputHelperView != null && inputHelperView.hasData() && inputHelperView.getVisibility() == View.VISIBLE;
    }

    @Nullable
    private Keyboard.Key getSecondExtraKey() {
        if (getKeyboardSwitcher() != null) {
            LatinKeyboard keyboard = getKeyboardSwitcher().getCurrentKeyboard();
            if (keyboard != null && !keyboard.getLayoutConfig().isExtraKeyDisabled()) {
                return keyboard.getSecondExtraKey();
            }
        }
        return null;
    }

    /**
     * Stops and hides only an AnimatedSkinDrawable background or an SVGADrawable image; any other
     * content is left as it is.
     */
    private void stopBackAnimation() {
        if (keyboardContainer == null) {
            return;
        }
        SVGAImageView animatorBackView = keyboardContainer.getAnimatorBackView();
        if (animatorBackView != null) {
            if (animatorBackView.getBackground() instanceof AnimatedSkinDrawable) {
                ((AnimatedSkinDrawable) animatorBackView.getBackground()).stop();
                animatorBackView.setVisibility(View.GONE);
            } else if (animatorBackView.getDrawable() != null && animatorBackView.getDrawable() instanceof SVGADrawable) {
                animatorBackView.stopAnimation(false);
                animatorBackView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * No new popup while the cursor, boom-text or emoji popup is showing, or when there is no
     * keyboard container.
     */
    private boolean canShowPopup() {
        if (cursorPopupWindow != null && cursorPopupWindow.isShowing()) {
            return false;
        }
        if (boomTextPopup != null && boomTextPopup.isShowing()) {
            return false;
        }
        if (emojiPopup != null && emojiPopup.isShowing()) {
            return false;
        }
        if (keyboardContainer != null) {
            int id;
            try {
                int childCount = keyboardContainer.getChildCount();
                // The child ten places from the end must be the Latin keyboard layout. With fewer
                // than ten children getChildAt returns null, getId throws, and the catch allows
                // the popup.
                id = keyboardContainer.getChildAt(childCount - 10).getId();
            } catch (Exception e) {
                return true;
            }
            return id == R.id.latin_keyboard_layout;
        }
        return false;
    }

    /**
     * An index of -1 means nothing was selected, so nothing is reported.
     */
    private void reportCandidateSelected(int index, String text) {
        if (index == -1) {
            return;
        }
        // Handwriting reports only the chosen index and skips the candidate reporters.
        if (getInputConfig().isHandWriteMode()) {
            new EventTracker(this).event("On_HandWrite_Arb").param("submit", "" + index).send();
            return;
        }
        if (candidateController != null && candidateController.isActive()) {
            // Candidate type 1 is reported as a suggestion or a prediction depending on the mode;
            // every other type is reported as a plain word. Nothing is reported while the
            // controller is inactive.
            if (candidateController.getCandidateType() == 1) {
                if (candidateController.isSuggestionMode()) {
                    CandidateReporter.with(this).reportSuggestion(candidateController.getInputWord(),
                            candidateController.getCode(0), text, candidateController.getCandidate(index),
                            candidateController.isCorrection(index), "candidate");
                } else {
                    CandidateReporter.with(this).reportPrediction(candidateController.getInputWord(),
                            candidateController.getCode(0), text, candidateController.getCandidate(index),
                            candidateController.getSource(index), "candidate");
                }
            } else {
                CandidateReporter.with(this).reportWord(candidateController.getInputWord(), text,
                        candidateController.getCandidate(index));
            }
        }
    }

    private boolean hasSkinEffect() {
        Skin skin = SkinManager.getCurrentSkin();
        if (skin != null && !TextUtils.isEmpty(skin.getName())) {
            String path = SkinManager.getSkinDir(this, skin) + "effect";
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private void updateShiftState(boolean isCaps) {
        if (getKeyboardView() == null) {
            return;
        }
        LatinKeyboard keyboard = (LatinKeyboard) getKeyboardView().getKeyboard();
        if (keyboard == null) {
            return;
        }
        if (isCaps) {
            // Toggles only from state 0, so a shift that is already on is not switched off.
            if (keyboard.getShiftState() == 0) {
                candidateController.toggleShift();
            }
        } else if (!keyboard.isShiftLocked()) {
            keyboard.resetShift();
            getKeyboardView().setShifted(false);
        }
    }

    private void resetShiftAfterInput(int primaryCode) {
        // Applies to every key except code -1, and only in caps lock mode or when auto-capitalize
        // is off; a shift in state 1 is toggled back after one key.
        if ((capsLockMode || !isAutoCapitalize()) && primaryCode != -1) {
            if (getKeyboardView() == null) {
                return;
            }
            Keyboard keyboard = (LatinKeyboard) getKeyboardView().getKeyboard();
            if (keyboard != null && keyboard.getShiftState() == 1) {
                candidateController.toggleShift();
            }
        }
    }

    private void removeSuggestionDeleteLayout() {
        if (inputRootView != null) {
            if (suggestionDeleteLayout != null) {
                inputRootView.removeView(suggestionDeleteLayout);
                suggestionDeleteLayout = null;
            }
            removeSuggestRoot();
        }
    }

    private void loadSkinEffect() {
        Skin skin = SkinManager.getCurrentSkin();
        String backPath = "";
        String effectDir;
        if (skin != null && !TextUtils.isEmpty(skin.getName())) {
            effectDir = SkinManager.getSkinDir(BaseApp.context, skin) + "effect";
        } else {
            effectDir = "";
        }
        File file = new File(effectDir, "back");
        BackgroundManager backgroundManager = BackgroundManager.INSTANCE;
        backgroundManager.setHasBackEffect(file.exists());
        // the back effect and the effect view use the same folder, but only one of them at a time
        String effectPath;
        if (backgroundManager.hasBackEffect()) {
            effectPath = "";
            backPath = effectDir;
        } else {
            effectPath = effectDir;
        }
        backgroundManager.apply(backPath, keyboardContainer);
        animationPlayer.setEffectPath(effectPath);
        EffectConfig.setEffectDir(effectDir);
        // The effect view is shown only when the effect path set above yields an effect.
        if (animationPlayer.hasEffect()) {
            animationPlayer.getView().setVisibility(View.VISIBLE);
        } else {
            animationPlayer.getView().setVisibility(View.GONE);
        }
        // Reloaded last, after the effect directory has been set.
        GlEffectHelper.reload();
    }

    private void reportOrientationChange(Configuration newConfig) {
        String packageName = getCurrentPackage();
        int orientation = newConfig.orientation;
        String orientationName;
        // Values follow Configuration: 1 is portrait and 2 is landscape; anything else is reported
        // as undefined.
        if (orientation == 2) {
            orientationName = "landscape";
        } else if (orientation == 1) {
            orientationName = "portrait";
        } else {
            orientationName = "undefined";
        }
        // The package is sent under a key built from the orientation, e.g. "landscapePackage".
        new EventTracker(this).event("orientationChange").param("orientationV1", orientationName)
                .param(orientationName + "Package", packageName).send();
    }

    private static void showCalculatorResult(CustomCandidateView view, ExpressionEvaluator.Result result) {
        // Shown only when the candidate view is idle or forced; the value comes first, then the
        // full expression, and both carry the same extra.
        if (view.isIdle() || view.forceShow) {
            ArrayList<CandidateLabel> list = new ArrayList<>();
            CandidateLabel valueLabel = new CandidateLabel("" + result.value, false);
            valueLabel.setExtra(result.getExtra());
            CandidateLabel expressionLabel = new CandidateLabel(result.toString(), false);
            expressionLabel.setExtra(result.getExtra());
            list.add(valueLabel);
            list.add(expressionLabel);
            view.setSuggestions(list, true);
        }
    }

    private void updateTranslateType(boolean isEnTranslate) {
        // && binds tighter than ||, so type 13 always gives TYPE_AR, while type 2 gives it only
        // when isEnTranslate is true. Auto translate is switched off only in the English translate
        // case.
        if (isEnTranslate && keyboardLanguage.type == 2 || keyboardLanguage.type == 13) {
            translateType = "TYPE_AR";
            if (isEnTranslate) {
                autoTranslate = false;
            }
        } else {
            translateType = "TYPE_EN";
        }
    }

    private void dismissCursorPopup() {
        if (cursorPopupWindow != null) {
            cursorPopupWindow.dismiss();
        }
        cursorPopupWindow = null;
    }

    private void onInputHelperClick(BaseQuickAdapter adapter, View view, int position) {
        SoundManager.getInstance().playKeyClick(keyboardContainer);
        if (!CandidateManager.hasCandidates(this, candidateController)) {
            clearSuggestions();
        }
        InputHelperItem item = (InputHelperItem) adapter.getData().get(position);
        String text = item.getText();
        InputHelpLogger.logItem(text, candidateMode);
        String commitText;
        if (candidateMode == 1) {
            // In mode 1, texts longer than one character that start with "@" or "." are saved as
            // INPUT_HELPER_EMAIL.
            if (text.length() > 1 && (text.startsWith("@") || text.startsWith("."))) {
                PrefsUtils.putString(BaseApp.context, "INPUT_HELPER_EMAIL", text);
            }
            commitText = text;
        } else if (candidateMode == 6 || candidateMode == 7) {
            // Without a rate, commas are removed: "1,000" commits as "1000".
            if (TextUtils.isEmpty(item.getRate())) {
                commitText = text.replace(",", "");
            } else {
                // The part after "×" is the repeat count: a rate of "×3" commits the text three
                // times. A rate without "×", or with a non-number after it, throws here.
                int count = Integer.parseInt(item.getRate().split("×")[1]);
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < count; i++) {
                    builder.append(item.getText());
                }
                commitText = builder.toString();
            }
        } else {
            commitText = text;
        }
        String prefix = (String) composingTexts.getBeforeCursor(1);
        // Avoids doubling a leading "." or "@" already before the cursor: with "@" before the
        // cursor, "@gmail.com" commits as "gmail.com".
        if (!TextUtils.isEmpty(prefix) &&
                ((".".equals(prefix) && commitText.startsWith("."))
                        || "@".equals(prefix) && commitText.startsWith("@"))) {
            commitText = commitText.substring(1);
        }
        commitExpression(commitText);
    }

    private void clearInputHelperText() {
        if (searchBar != null && searchBar.getVisibility() == View.VISIBLE && searchBar.hasText()) {
            searchBar.setText("");
        }
    }

    private void updateGifTypes() {
        if (AppConfig.getInstance().isRestricted()) {
            return;
        }
        // Skipped entirely in restricted mode.
        long lastUpdate = PrefsUtils.getLong(this, "GIF_TYPE_UPDATE_TIME", 0L);
        // refresh the gif types at most once a day
        if (System.currentTimeMillis() - lastUpdate > 86400000L) {
            ApiClient.getInstance().getGifTypes(573)
                    .subscribeOn(Schedulers.io())
                    .map(entity -> cacheGifType(entity))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<GifTypeEntity>() {
                        @Override
                        public void onComplete() {
                            PrefsUtils.putLong(BaseApp.context, "GIF_TYPE_UPDATE_TIME", System.currentTimeMillis());
                        }

                        @Override
                        public void onError(Throwable e) {
                            PrefsUtils.putLong(BaseApp.context, "GIF_TYPE_UPDATE_TIME", System.currentTimeMillis());
                        }
                    });
        }
    }

    private void onInputHelperClose(View view) {
        InputHelpLogger.logClose(candidateMode);
        // The close is logged and checked before the keyboard mode changes.
        InputHelpSettings.getInstance().checkHelperClose(this, candidateMode);
        setKeyboardMode(3);
    }
}
