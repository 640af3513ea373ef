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
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.AnimatedSkinDrawable;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.translate.FloatTranslateActivity;
import com.lorrelix.softkeyboard.translate.TranslateHelper;
import com.lorrelix.softkeyboard.translate.TranslateManager;
import com.lorrelix.softkeyboard.view.CursorPopupWindow;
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

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.emojicon.EmojiconRecentsManager;
import android.view.emojicon.bean.ComboInfo;
import android.view.emojicon.bean.EmojiSearchEvent;
import android.view.emojicon.emoji.Emojicon;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.content.res.ResourcesCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lantarex.ime.Engine;
import com.lantarex.ime.EngineFlags;
import com.lantarex.ime.ImeRuntime;
import com.lantarex.ime.TaskRunner;
import com.lantarex.ime.exotic.dict.ExoticDictManager;
import com.lorrelix.api.ApiManager;
import com.lorrelix.api.LatencyUtils;
import com.lorrelix.api.model.ResourceLoadEvent;
import com.lorrelix.areatype.util.AreaTypeUtils;
import com.lorrelix.baseapp.ChannelInfo;
import com.lorrelix.baselibrary.utils.CharCaseUtils;
import com.lorrelix.baselibrary.utils.CounterUtils;
import com.lorrelix.baselibrary.utils.FeedInfoUtils;
import com.lorrelix.baselibrary.utils.NetworkUtils;
import com.lorrelix.baselibrary.utils.PreferenceHelper;
import com.lorrelix.baselibrary.utils.PrefsCounter;
import com.lorrelix.baselibrary.utils.RxUtils;
import com.lorrelix.baselibrary.utils.SystemBarHelper;
import com.lorrelix.baselibrary.utils.ViewHelper;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.baselibrary.widgets.NightPopupWindow;
import com.lorrelix.common.util.NetworkHelper;
import com.lorrelix.gifts.GiftAnalytics;
import com.lorrelix.gifts.TaskAccountUtil;
import com.lorrelix.gleffect.GlEffectConfig;
import com.lorrelix.imageeditor.CloseBoomTextEvent;
import com.lorrelix.imageeditor.RestoreFontHelperEvent;
import com.lorrelix.imagelibrary.ImageLoader;
import com.lorrelix.ime.ImeSettings;
import com.lorrelix.ime.correct.AutoCorrectHelper;
import com.lorrelix.ime.cursor.CursorKeyHelper;
import com.lorrelix.ime.cursor.CursorManager;
import com.lorrelix.ime.cursor.CursorStatTracker;
import com.lorrelix.ime.cursor.CursorTypes;
import com.lorrelix.ime.cursor.InputCursorHelper;
import com.lorrelix.ime.enfr.EnFrManager;
import com.lorrelix.ime.lang.GlobalLangDownload;
import com.lorrelix.ime.lang.GlobalLangHelper;
import com.lorrelix.ime.lang.GlobalLangPopup;
import com.lorrelix.ime.statistics.SuggestionDeleteReporter;
import com.lorrelix.ime.t9.T9Manager;
import com.lorrelix.ime.util.ImageSendKt;
import com.lorrelix.ime.util.KeyMapUtils;
import com.lorrelix.ime.view.InputTypeRecorder;
import com.lorrelix.ime.view.KeyboardResizePopup;
import com.lorrelix.ime.view.LayoutSelectViewFactory;
import com.lorrelix.ime.view.ScrollInfo;
import com.lorrelix.ime.view.TranslateCandidateView;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.KeyboardSizeHelper;
import com.lorrelix.keyboard.KeyboardTheme;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.keyboard.config.KeyboardSizeConfig;
import com.lorrelix.keyboard.config.OneHandConfig;
import com.lorrelix.keyboard.floating.FloatingKeyboardHelper;
import com.lorrelix.keyboard.led.LedBoardHelper;
import com.lorrelix.keyboard.led.LedController;
import com.lorrelix.keyboard.led.LedManager;
import com.lorrelix.keyboard.slide.SlideManager;
import com.lorrelix.keyboard.slide.SlideState;
import com.lorrelix.pic.combine.EmojiCombineLayout;
import com.lorrelix.pic.emoji.EmojiSearchView;
import com.lorrelix.pic.gif.GifBoardFactory;
import com.lorrelix.pic.gif.GifBoardView;
import com.lorrelix.pic.model.Gif;
import com.lorrelix.pic.tenor.GifSearchView;
import com.lorrelix.pic.tenor.GifSearchViews;
import com.lorrelix.pic.tenor.TenorUtil;
import com.lorrelix.puick.lock.PuickLockManager;
import com.lorrelix.puick.paste.PasteUtilKt;
import com.lorrelix.quicktext.QuickLayout;
import com.lorrelix.quicktext.QuickLayoutFactory;
import com.lorrelix.softkeyboard.KeyboardGuideManager;
import com.lorrelix.softkeyboard.LatinKeyboardLayout;
import com.lorrelix.softkeyboard.LatinKeyboardView;
import com.lorrelix.softkeyboard.MiniSettingAdTools;
import com.lorrelix.softkeyboard.SoftKeyboard2;
import com.lorrelix.softkeyboard.replacefont.FontHelperView;
import com.lorrelix.softkeyboard.skin.ExpressSkin;
import com.lorrelix.softkeyboard.toolbar.QuickToolContainer;
import com.lorrelix.softkeyboard.view.ArLayoutFactory;
import com.lorrelix.softkeyboard.view.ArLayoutView;
import com.lorrelix.softkeyboard.view.CalculateView;
import com.lorrelix.softkeyboard.view.CalculateViewFactory;
import com.lorrelix.softkeyboard.view.CursorRowFactory;
import com.lorrelix.softkeyboard.view.CursorRowView;
import com.lorrelix.softkeyboard.view.EnFrView;
import com.lorrelix.softkeyboard.view.EnFrViewFactory;
import com.lorrelix.softkeyboard.view.GuideShownState;
import com.lorrelix.softkeyboard.view.KeyboardViewHolder;
import com.lorrelix.softkeyboard.view.KzRowGuideView;
import com.lorrelix.softkeyboard.view.KzRowGuideViewFactory;
import com.lorrelix.softkeyboard.view.KzRowView;
import com.lorrelix.softkeyboard.view.KzRowViewFactory;
import com.lorrelix.softkeyboard.view.MiniSettingDragCallback;
import com.lorrelix.softkeyboard.view.MiniSettingViewFactory;
import com.lorrelix.softkeyboard.view.NightAdjustView;
import com.lorrelix.softkeyboard.view.NightAdjustViewFactory;
import com.lorrelix.softkeyboard.view.NumberRowView;
import com.lorrelix.softkeyboard.view.NumberRowViewFactory;
import com.lorrelix.softkeyboard.view.SuggestionPopup;
import com.lorrelix.softkeyboard.view.TextSettingView;
import com.lorrelix.update.UpdateChecker;
import com.lorrelix.util.BitmapUtil;
import com.lorrelix.util.CandidateItemUtil;
import com.lorrelix.util.DeviceUtils;
import com.lorrelix.util.DpUtils;
import com.lorrelix.util.FeatureSwitch;
import com.lorrelix.util.GameModelUtil;
import com.lorrelix.util.KeySoundUtil;
import com.lorrelix.util.ads.ImeAdHelper;
import com.lorrelix.util.ads.SplashAdUtils;
import com.lorrelix.util.report.LorrelixRemoteConfigManager;
import com.lorrelix.view.HelperClickListener;
import com.lorrelix.view.KeyboardEditText;
import com.lorrelix.view.common.LabelView;

import access.InputAccessState;
import analytics.Analytics;
import app.keyboard.language.ArabicKeyboardHelper;
import editor.EditorInfoHelper;
import event.ClipChangeEvent;
import event.KeyboardChangeEvent;
import event.SettingsEvent;
import events.ExpressMkrEvent;
import events.KeyboardHiddenEvent;
import events.OrderChangeEvent;
import imeevents.BackKeyEvent;
import imeevents.FreeMemoryEvent;
import event.KeyboardCloseEvent;
import keypress.KeyPressState;
import lang.LanguageHelper;
import menu.MenuHandler;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import panel.EmojiListener;
import panel.PanelStateTracker;
import rebuild.KeyboardRebuildTask;
import rebuild.KeyboardRebuilder;
import tracking.Tracker;
import translation.TranslateSettings;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Base input method that adds clipboard prompts, translation, the expression board, the input
 * helper and skin effects on top of SoftKeyboardSwipeListener; subclasses finish it, which is why
 * it is abstract.
 * <p>
 * Input method base that adds panel handling on top of swipe handling: mini settings, quick tool,
 * translate, quick text, font helper and the mode-40 composing label. The open state of the quick
 * tool, translate and font helper panels lives in preferences, so the closing code checks those
 * flags before acting.
 * <p>
 * Base for the input method service that routes panel, emoji, candidate and key events to
 * whichever overlay view is open.
 * <p>
 * Input method service that ties the keyboard view, candidates, popups, guides and effects to the
 * window and input lifecycle. It also listens for EventBus events; the registration is undone in
 * onDestroy.
 */
public abstract class LorrelixSoftKeyboard extends SoftKeyboardSwipeListener implements ExpressionEventListener, FocusChangeListener,
        OnResultListener, EmojiListener.EmojiListenerCallback,
        HelperClickListener, PanelStateTracker.Listener {
    /**
     * Log tag for this class; the paste timer's anonymous class reads it through the static
     * getLogTag bridge.
     */
    private static final String TAG = LorrelixSoftKeyboard.class.getSimpleName();
    /**
     * Static switch shared by every instance; it gates the quick-text trigger and animation pause
     * in the gesture callbacks and makes refreshKeyboardConfig do anything at all.
     */
    public static boolean debugEnabled;
    /**
     * Written by saveVisibilityState when the quick tool container was visible;
     * onRestoreFontHelperEvent reopens the quick tool when this is true and the font helper was
     * not showing.
     */
    private boolean isPendingUpdate;
    /**
     * Set by onExpressMkrEvent and consumed once in onStartInputView, which clears it and posts
     * checkClipboardPaste so the clipboard bar is offered when input starts again.
     */
    private boolean pendingPaste;
    /**
     * True from showEmojiCombine until hideEmojiCombine; hideEmojiCombine returns at once while it
     * is false, and onKeyboardRefresh mirrors it into the expression board's selected state.
     */
    private boolean emojiCombineActive;
    /**
     * Text carried by the last ExpressMkrEvent; applyLayoutChange passes it with pendingIndex to
     * the expression board and then sets both back to their empty values.
     */
    private String pendingText;
    /**
     * Counts window hides, capped at 20 in onWindowHidden; isRepeatedInput is true from the second
     * hide, and the rate guide in onWindowShown needs more than four.
     */
    private int composeCount = 0;
    public boolean showing;
    /**
     * Input helper type chosen last by showInputHelper (1 email, 2 URL, 0 password, 6 and 7
     * repeated emoji); onInputHelperClick uses it to shape the committed text, and
     * attachEmojiCombine reverts type 7 to 3.
     */
    private int candidateMode;
    /**
     * Overlay added to inputRootView when a suggestion is dragged for deletion; removeSuggestRoot
     * and removeSuggestionDeleteLayout both null it after taking it out of the view tree.
     */
    private SuggestionDeleteLayout suggestionDeleteLayout;
    /**
     * Created lazily in onFocusChanged; every focus change first drops any posts still queued on
     * it, so only the latest keyboard reset runs.
     */
    private Handler handler;
    /**
     * Auto-correct dialog; on rotation it is dismissed and shown again for the current imeType,
     * and clearDialog drops the reference.
     */
    private Dialog dialog;
    private EmojiHelper emojiHelper;
    /**
     * Whether the font helper panel was enabled when saveVisibilityState ran;
     * onRestoreFontHelperEvent shows or hides the helper's inner panel from it.
     */
    private boolean fontHelperWasEnabled;
    /**
     * Holds the GlobalLangPopup created in showGlobalLangPopup; dismissLanguagePopup closes it,
     * nulls it and, when a language was picked, rebuilds the keyboards.
     */
    private PopupWindow clipPopup;
    /**
     * Delay in milliseconds before updateBackground runs after the first pre-draw in
     * onWindowShown; onCreate loads it from the platform short animation time and keeps it within
     * 100 to 300.
     */
    private int cursorOffset;
    private PopupWindow tipPopup;
    /**
     * Text view of the composing bubble used only in mode 40; it is child 0 of frameLayout and is
     * set to null again whenever a new input view is created.
     */
    private TextView composingTextView;
    /**
     * Composing bubble container, inflated once by showComposingText and positioned by
     * updateCandidateContainerPosition; onCreateInputView resets it so a fresh input root gets a
     * fresh container.
     */
    private FrameLayout frameLayout;
    /**
     * Second child of frameLayout; its background alpha follows the text alpha setting, and
     * showOrientationPanel reads its height while it is not GONE.
     */
    private View anchorView;
    private SuggestionHolder candidateHolder;
    /**
     * Gesture tracker created in onCreate with callbacks for the quick-text lock and the animation
     * player; onDestroy releases it.
     */
    private GestureState gestureState;
    /**
     * Set by commitFontHelperText just before updateComposingText so that call does not copy the
     * text back into the font helper; updateComposingText clears it after each font helper pass.
     */
    private boolean isFromFontHelper;
    /**
     * Whether fontHelperView was visible when saveVisibilityState ran; onRestoreFontHelperEvent
     * reopens the font helper when it is true.
     */
    private boolean floatingShown;
    private boolean enTransliterateEnabled;
    private boolean hasPendingCommit;
    private boolean translateShown;
    /**
     * Expression board controller created in onCreate; it shows the emoji and expression board
     * below topCandidate and reports whether a board is up.
     */
    private ExpressionBoardController picController;
    /**
     * Main candidate engine for non-English input; most key, commit and selection paths go through
     * it, so it must exist from onCreate on.
     */
    protected CandidateManager candidateController;
    private InputSessionHelper inputSessionHelper;
    private MiniSettingViews miniSettingView;
    /**
     * Popup created by showFloatingKeyboard; while it shows, canShowPopup refuses guides and the
     * back key only clears panels and restores the input mode.
     */
    private CursorPopupWindow cursorPopupWindow;
    /**
     * Window show counter; it stays -1 until onWindowShown first loads the stored
     * WINDOWN_SHOW_TIME value, and it then grows by one on each show, so a stored 7 becomes 8.
     */
    private int lastCursorPosition = -1;
    private int lastCursorEnd;
    /**
     * Boom text guide or not-available popup; canShowPopup and isBoomTextShowing check it, the
     * guide's dismiss listener clears it, and the back key dismisses it and turns the guide pref
     * off.
     */
    private PopupWindow boomTextPopup;
    /**
     * Effect player whose path and visibility loadSkinEffect sets; the gesture callbacks pause and
     * resume it while debugEnabled is on.
     */
    public EffectView animationPlayer;
    private ConnectivityManager connectivityManager;
    /**
     * Set false at the start of onConfigurationChanged and true in onWindowShown; the background
     * animation is resumed after a rotation only while it is still false.
     */
    private boolean keyboardVisible;
    private int keyboardState = 0;
    /**
     * Filled by initPunctuationList in onCreate; the list is rebuilt from scratch so repeated
     * calls do not add duplicates.
     */
    private List punctuationList = new ArrayList<>();
    private int candidateCount = 0;
    /**
     * Start time of the current font helper session in milliseconds; it becomes 0 through the next
     * field's initializer and is set when the font helper opens.
     */
    private Long fontHelperOpenedAt;
    /**
     * The chained initializer sets both this field and fontHelperOpenedAt to 0, so a duration
     * report made before any open measures from the epoch and falls in the top bucket.
     */
    private Long lastTranslateTime = fontHelperOpenedAt = 0L;
    /**
     * Last screenHeightDp seen by onConfigurationChanged when the orientation did not change; 0
     * means none has been recorded and the size check is skipped.
     */
    private int lastOrientation;
    /**
     * Last screenWidthDp seen by onConfigurationChanged when the orientation did not change; with
     * lastOrientation it detects a size jump of more than 1.5 times.
     */
    private int lastKeyboardType;
    private int lastSelectionIndex = -1;
    /**
     * Board selection index carried by ExpressMkrEvent; -1 means none, and applyLayoutChange
     * resets it after use.
     */
    private int pendingIndex = -1;
    /**
     * True after a window hide; onWindowShown runs its one-time setup only while it is true and
     * sets it false, so showing again without a hide in between skips that work.
     */
    private boolean enabled = true;
    /**
     * Composing session shared with the keyboard container as its video manager; it is told about
     * input view creation, window shows and hides, and skin changes.
     */
    private ComposingSession inputState = new ComposingSession();
    /**
     * Four-second countdown, ticking every second, started when the paste bar is added and
     * cancelled when the bar is removed; its end removes the bar.
     */
    private CountDownTimer pasteTimer = new CountDownTimer(4000L, 1000L) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            try {
                // The static bridge lets the anonymous timer call the private removePastedView;
                // failures are only logged because the view may already be gone.
                LorrelixSoftKeyboard.callRemovePastedView(LorrelixSoftKeyboard.this);
            } catch (Exception e) {
                Logger.debug(LorrelixSoftKeyboard.getLogTag(), e.getMessage());
            }
        }
    };
    /**
     * Whether the font helper guide still needs showing; it is loaded from
     * IS_SHOW_FONT_HELPER_GUIDE and cleared when the guide is dismissed by click or by the back
     * key.
     */
    private boolean fontHelperGuideShown;
    /**
     * imeType recorded at the end of the last onKeyboardSet; updateTranslateCandidate compares it
     * with the current imeType to decide whether languages must be reloaded.
     */
    private int candidateState;
    /**
     * Tracks which upper panel is current or pending by tag ("FontHelperView",
     * "QuickToolContainer", "TranslateCandidateView", "InputHelperView", "EmojiCombineView"); the
     * open and close methods report to it.
     */
    private EmojiListener emojiListener;
    /**
     * Candidate popup; isPopupShowing reads it and onCreateInputView dismisses it so it does not
     * outlive the old input view.
     */
    private PopupWindow popupWindow;
    private KeyboardResizePopup resizePopup;
    private boolean guideChecked;
    /**
     * Transliterator used in English translate mode; only getFloatingHelper creates it, so other
     * code checks it for null before pausing it.
     */
    private Transliterator candidateController2;
    /**
     * Translate helper for the translate candidate panel, recreated each time
     * showTranslateCandidate runs and closed by onCloseClick.
     */
    private com.lorrelix.ime.TranslateHelper translateHelper;
    /**
     * Font helper guide popup; onFontHelperGuideDismiss clears it, and while it shows canShowPopup
     * returns false.
     */
    private PopupWindow fontHelperPopup;
    private int translateGuideCount = -1;
    private boolean firstShow = true;
    private int lastShiftMode;
    /**
     * One-hand position panel shown by showOrientationPanel; dismissSettingsPopup applies a
     * pending one-hand mode only when the panel was confirmed.
     */
    private KeyboardViewHolder orientationPanel;
    /**
     * 字体助手打开次数
     */
    private int fontHelperOpenCount = -1;
    /**
     * -1 means not loaded; showTranslateCandidate loads TRANSLITERATE_OPEN_TIME from PrefsCounter
     * the first time English translate opens, then adds one per open.
     */
    private int transliterateOpenCount = -1;
    private int stateValue;
    /**
     * Same value as candidateMode, kept so onEmojiPanelClosed can tell whether the repeat-emoji
     * helper (type 7) was the last helper shown.
     */
    private int inputHelperType;
    private PopupWindow quickToolPopup;
    /**
     * Text setting dialog; showTextSettingDialog dismisses an old one before creating another, and
     * dismissDialog closes it and nulls it.
     */
    private AlertDialog textSettingDialog;
    /**
     * Completion popup; isSuggestionPopupShowing reports on it.
     */
    private SuggestionPopup suggestionPopup;
    private int popupOffset;
    private boolean stateFlag;
    /**
     * Remembers which upper panel was opened last; showInputHelper(3) reads it to reopen that
     * panel after the input helper closes, and showGifSearch resets it.
     */
    private PanelStateTracker panelStateTracker;
    private int savedMode;
    private boolean boomGuideShown;
    private PopupWindow guidePopup;
    public EffectView effectView;
    /**
     * Set by showCandidatePopup; tryShowPopup acts only while it is set, and both outcomes of its
     * posted runnable clear it.
     */
    private boolean popupPending;
    /**
     * "TYPE_AR" or "TYPE_EN", chosen by updateTranslateType from the current imeState.type and the
     * English translate flag.
     */
    private String translateType;
    private boolean autoTranslate;
    /**
     * "TYPE_EN" for english and french keyboards, "TYPE_AR" for arabic, written by
     * updateFontForKeyboard and passed to the font helper.
     */
    private String fontReplaceType;
    private int arabicPosition;
    private int englishPosition;
    private boolean pendingTranslateRefresh;
    /**
     * Set when the font helper opens and cleared in onKeyboardSet when Arabic support is on and
     * either English mode is active or the translate submit button is visible.
     */
    private boolean translateFlag;
    private boolean fontHelperShowing;
    /**
     * Search field whose text clearInputHelperText empties before each commit, but only while it
     * is visible and holds text.
     */
    private KeyboardEditText searchBar;
    private int lastIndex = -1;
    /**
     * Orientation the keyboard was last laid out for; starting at 0 means the first configuration
     * change with a real orientation counts as a rotation.
     */
    private int currentOrientation = 0;
    /**
     * Static flag set true in onWindowShown and false in onWindowHidden, readable without an
     * instance.
     */
    public static boolean windowShown;
    private int savedHeight;
    /**
     * Optional helper told about window hides in onWindowHidden; the null check means nothing
     * happens until it is assigned.
     */
    private FloatingHelper floatingHelper;
    private KeyboardViewHolder viewHolder;
    private boolean inputViewDirty;
    /**
     * Network state flag; isNetworkConnected queries the system each time and does not write it.
     */
    private boolean networkConnected;
    private List pendingItems = new ArrayList<>();
    private int lastSelectionStart = -1;
    private int lastSelectionEnd = -1;

    /**
     * Commits the clipboard text through commitExpression so the candidates refresh, then removes
     * the bar and clears the clipboard so the same clip is not offered again.
     */
    private void onPasteTextClick(String text, View v) {
        new EventTracker(BaseApp.context)
                .event("PastedEvent")
                .param("name", "点击悬浮提示")
                .send();
        // An empty clip only closes the bar; clearing suggestions first keeps the old candidates
        // from being committed along with the pasted text.
        if (!TextUtils.isEmpty(text)) {
            clearSuggestions();
            commitExpression(text);
        }
        removePastedView();
        ClipboardUtil.getInstance().clear();
    }

    /**
     * Opens the floating translate activity for the clip, removes the bar and clears the cached
     * translation and the clipboard.
     */
    private void onTranslateClick(String text, View v) {
        FloatTranslateActivity.start(BaseApp.context, text);
        removePastedView();
        TranslateHelper.clearCache();
        new EventTracker(BaseApp.context)
                .event("PastedEvent")
                .param("name", "Translate")
                .send();
        // Passes false to the translate manager's popup tracking for this clipboard-driven open.
        TranslateManager.getInstance().trackPopup(false);
        ClipboardUtil.getInstance().clear();
    }

    /**
     * Tap-to-translate path for a clipboard change; null events and empty text do nothing.
     */
    private void translateEvent(TranslateEvent event) {
        if (event == null) {
            return;
        }
        if (TextUtils.isEmpty(event.getText())) {
            return;
        }

        // Copies made in the keyboard's own app are not sent to translation.
        if ("com.lorrelix.softkeyboard.sa".equals(getCurrentPackage())) {
            return;
        }
        TranslateHelper.getInstance(BaseApp.context).translate(event.getText());
    }

    /**
     * Close button of the paste bar: logs the tap, removes the bar and clears the clipboard so the
     * clip is not offered again.
     */
    private void onPasteCloseClick(View v) {
        new EventTracker(BaseApp.context)
                .event("PastedEvent")
                .param("name", "关闭")
                .send();
        removePastedView();
        ClipboardUtil.getInstance().clear();
    }

    /**
     * Builds the paste bar with skin colors and drawables and puts it where the candidate bar is,
     * using the candidate view's layout params; the candidate view turns INVISIBLE rather than
     * GONE so its space stays.
     */
    private void showPasteView(String text) {
        if (getKeyboardViewContainer() == null) {
            return;
        }
        // Tells the clipboard helper to hide its own prompt before this bar is shown.
        ClipboardUtil.getInstance().hide();

        View view = getLayoutInflater().inflate(R.layout.pasted_view, getKeyboardViewContainer(), false);
        KeyboardConfig2.INSTANCE.applyFont(view);

        TextView title = view.findViewById(R.id.pasted_title);
        TextView pastedText = view.findViewById(R.id.pasted_str);
        TextView translate = view.findViewById(R.id.pasted_translate);
        ImageView closeImage = view.findViewById(R.id.pasted_close);
        ViewUtils.setBackground(view, SkinManager.getDrawable(this, "bkg_panel.png", R.drawable.sg_candidate_view_bkg));
        closeImage.setImageDrawable(SkinManager.getDrawable(this, "ic_close.png", R.drawable.ic_close));
        // The skin's candidate text color, or the built-in fallback when the skin has none; the
        // title, the text and the translate button are derived from it.
        int textColor = SkinManager.getColor("color_candidates_text", -11247505);
        // The title color and the fallback stroke color are the text color passed through
        // ColorUtils.withAlpha with 153.
        int hintColor = ColorUtils.withAlpha(textColor, 153.0F);
        title.setTextColor(hintColor);
        pastedText.setTextColor(textColor);
        translate.setTextColor(textColor);

        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(DimenUtils.getDimenPixels(com.lorrelix.baselibrary.R.dimen.d_16));
        int strokeColor = SkinManager.getColor("color_font_help_disable", 0);
        // The skin stroke color is used only when it is non-zero and the skin is not the default
        // one; otherwise the title color outlines the translate button.
        shape.setStroke(2, (strokeColor != 0 && !SkinManager.isDefaultSkin) ? strokeColor : hintColor);
        translate.setBackground(shape);
        pastedText.setText(TextUtil.formatText(text));
        // Tapping the title does the same as tapping the text: commit, remove the bar and clear
        // the clipboard.
        title.setOnClickListener(v -> handleFloatingPaste(text, v));
        pastedText.setOnClickListener(v -> onPasteTextClick(text, v));
        translate.setOnClickListener(v -> {
            onTranslateClick(text, v);
        });
        closeImage.setOnClickListener(v -> {
            onPasteCloseClick(v);
        });

        // Without a candidate view or a keyboard container the bar is never added and the timer
        // never starts, though the candidate view may already be INVISIBLE.
        if (getCandidateView() != null) {
            getCandidateView().setVisibility(View.INVISIBLE);
            ViewGroup.LayoutParams layoutParams = getCandidateView().getLayoutParams();
            if (keyboardContainer != null) {
                keyboardContainer.addView(view, layoutParams);
                pasteTimer.start();
            }
        }
    }

    /**
     * Board height is the container height minus topCandidate when topCandidate is not GONE; a 900
     * px container with a visible 120 px upper panel gives a 780 px board.
     */
    private void showPicBoard() {
        int height = keyboardContainer.getHeight();
        if (topCandidate != null && topCandidate.getVisibility() != View.GONE) {
            height -= topCandidate.getHeight();
        }
        picController.show(this, keyboardContainer, height);
    }

    /**
     * Maps the tapped layout button to a keyboard type: left 0, mid 1, right 2, qwerty 3, multi 4;
     * any other id keeps the type already saved in CURRENT_KEYBOARD_TYPE.
     */
    private void onLayoutSelected(LayoutSelectView view, View v) {
        int keyboardType = 0;
        int savedType = PrefsUtils.getInt(BaseApp.context, "CURRENT_KEYBOARD_TYPE", 0);
        switch (v.getId()) {
            case R.id.left:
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
            case R.id.right:
                keyboardType = 2;
                break;
            default:
                keyboardType = savedType;
                break;
        }
        // The picker is removed before the type is saved and the app reloads, so the rebuilt
        // keyboard is not drawn under it.
        keyboardContainer.removeView(view);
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
     * Opens the expression board with any selection left by ExpressMkrEvent, after closing mini
     * views and a GIF search that would overlap it.
     */
    private void applyLayoutChange() {
        if (picController != null) {
            resetStandardKeyboard3();
            resetKeyboardLayout();
            int offset = keyboardContainer.getHeight();
            if (topCandidate != null && topCandidate.getVisibility() != View.GONE) {
                offset -= topCandidate.getHeight();
            }
            if (GifSearchView.isSearchShowing()) {
                closeSearchAndRestore();
            }
            // The board height excludes a visible topCandidate, as in showPicBoard.
            picController.showWithSelection(this, keyboardContainer, offset, pendingIndex, pendingText);
            // The pending selection is used once; the next open of the board starts with no
            // preselected index or text.
            pendingIndex = -1;
            pendingText = null;

            ExpressionAdHelper.getInstance().onKeyboardHidden();
        }
    }

    /**
     * Sets up the input helper view and its click and close handlers; callers check isInitialized
     * first so the handlers are attached once.
     */
    private void bindInputHelper() {
        if (inputHelperView != null) {
            inputHelperView.initView();
            inputHelperView.setOnTextClickListener(this::onInputHelperClick);
            inputHelperView.setOnCloseListener(this::onInputHelperClose);
        }
    }

    /**
     * Offers the font size labels from resources as candidates with the current size index
     * selected, letting the text setting dialog change size from the candidate bar.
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
     * Resets and refills the punctuation list with ASCII marks and several non-ASCII marks given
     * as escapes, so calling it again never doubles entries.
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

    /**
     * Waits 100 ms on the keyboard container before filling the font size candidates.
     */
    private void showFontSizeCandidatesDelayed() {
        keyboardContainer.postDelayed(() -> showFontSizeCandidates(), 100L);
    }

    /**
     * Null when there is no switcher or the current layout disables extra keys; otherwise the
     * keyboard's first extra key.
     */
    @Nullable
    private Keyboard.Key getFirstExtraKey() {
        if (getKeyboardSwitcher() != null) {
            SoftKeyboard2 keyboard = getKeyboardSwitcher().getCurrentKeyboard();
            if (!keyboard.getLayoutConfig().isExtraKeyDisabled()) {
                return keyboard.getFirstExtraKey();
            }
        }
        return null;
    }

    /**
     * Wires the translate candidate view: its close button goes to onCloseClick and a tapped item
     * to onCandidateItemClick; then the language labels are synced.
     */
    private void bindQuickTextView() {
        translateCandidateView.init(this, this);
        translateCandidateView.setOnCloseListener(view -> onCloseClick(view));
        translateCandidateView.setOnTextClickListener((adapter, view, position) -> onCandidateItemClick(adapter, view, position));
        updateTranslateCandidate();
    }

    /**
     * Two queue hops, a post and then a 100 ms delay, so the size candidates are set after the
     * text setting dialog has been shown.
     */
    private void scheduleFontSizeCandidates() {
        keyboardContainer.post(() -> showFontSizeCandidatesDelayed());
    }

    /**
     * Walks window, decor view and window token; a null at any step or any exception gives false,
     * so guides are shown only on a live window.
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
     * Writes the fetched GIF types to the gifType file in the cache directory; a write failure is
     * ignored so the stream still passes the entity on.
     */
    private GifTypeEntity cacheGifType(GifTypeEntity entity) throws Exception {
        try {
            FileCacheUtil.writeObject(entity, getCacheDir().getAbsolutePath() + "/gifType");
        } catch (Exception e) {
            // caching is best effort
        }
        return entity;
    }

    /**
     * Removes the suggestion delete overlay by its root id and drops the field even when the view
     * was not found.
     */
    private void removeSuggestRoot() {
        if (inputRootView != null) {
            View view = inputRootView.findViewById(R.id.suggest_root);
            if (view != null) {
                inputRootView.removeView(view);
            }
        }
        suggestionDeleteLayout = null;
    }

    /**
     * True only when the helper exists, has data and is VISIBLE.
     */
    private boolean isInputHelperShowing() {
        return inputHelperView != null && inputHelperView.hasData() && inputHelperView.getVisibility() == View.VISIBLE;
    }

    /**
     * Null when there is no switcher or keyboard, or when the layout disables extra keys.
     */
    @Nullable
    private Keyboard.Key getSecondExtraKey() {
        if (getKeyboardSwitcher() != null) {
            SoftKeyboard2 keyboard = getKeyboardSwitcher().getCurrentKeyboard();
            if (keyboard != null && !keyboard.getLayoutConfig().isExtraKeyDisabled()) {
                return keyboard.getSecondExtraKey();
            }
        }
        return null;
    }

    /**
     * Stops whichever background animation is present, an AnimatedSkinDrawable background or an
     * SVGA drawable, and hides the view; with neither, the view is left as it is.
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
     * Guides may show only when no cursor, boom text or font helper popup is up and the
     * container's child at index childCount - 10 is the latin keyboard layout; if reading that
     * child throws, the answer is true, and with no container it is false.
     */
    private boolean canShowPopup() {
        if (cursorPopupWindow != null && cursorPopupWindow.isShowing()) {
            return false;
        }
        if (boomTextPopup != null && boomTextPopup.isShowing()) {
            return false;
        }
        if (fontHelperPopup != null && fontHelperPopup.isShowing()) {
            return false;
        }
        if (keyboardContainer != null) {
            int id;
            try {
                int childCount = keyboardContainer.getChildCount();
                id = keyboardContainer.getChildAt(childCount - 10).getId();
            } catch (Exception e) {
                return true;
            }
            return id == R.id.latin_keyboard_layout;
        }
        return false;
    }

    /**
     * Reports the chosen candidate's context to analytics; an index of -1 reports nothing, and
     * handwriting mode logs only the index.
     */
    private void reportCandidateSelected(int index, String text) {
        if (index == -1) {
            return;
        }
        if (getInputConfig().isHandWriteMode()) {
            new EventTracker(this).event("On_HandWrite_Arb").param("submit", "" + index).send();
            return;
        }
        if (candidateController != null && candidateController.isActive()) {
            // Candidate type 1 is split into suggestion and prediction reports; other types send a
            // word report with the input word and chosen text.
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

    /**
     * True when the current named skin has an "effect" entry in its skin directory.
     */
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

    /**
     * Caps on toggles shift through the candidate controller only from shift state 0; caps off
     * clears shift unless it is locked, so a locked shift survives.
     */
    private void updateShiftState(boolean isCaps) {
        if (getKeyboardView() == null) {
            return;
        }
        SoftKeyboard2 keyboard = (SoftKeyboard2) getKeyboardView().getKeyboard();
        if (keyboard == null) {
            return;
        }
        if (isCaps) {
            if (keyboard.getShiftState() == 0) {
                candidateController.toggleShift();
            }
        } else if (!keyboard.isShiftLocked()) {
            keyboard.resetShift();
            getKeyboardView().setShifted(false);
        }
    }

    /**
     * After a key other than code -1, shift state 1 is toggled off when caps lock mode is on or
     * auto-capitalize is off, so one shifted letter does not keep shift.
     */
    private void resetShiftAfterInput(int primaryCode) {
        if ((capsLockMode || !isAutoCapitalize()) && primaryCode != -1) {
            if (getKeyboardView() == null) {
                return;
            }
            Keyboard keyboard = (SoftKeyboard2) getKeyboardView().getKeyboard();
            if (keyboard != null && keyboard.getShiftState() == 1) {
                candidateController.toggleShift();
            }
        }
    }

    /**
     * Removes both the kept overlay and any view still under the suggest_root id.
     */
    private void removeSuggestionLayout() {
        if (inputRootView != null) {
            if (suggestionDeleteLayout != null) {
                inputRootView.removeView(suggestionDeleteLayout);
                suggestionDeleteLayout = null;
            }
            removeSuggestRoot();
        }
    }

    /**
     * Uses the current skin's "effect" folder for one of two players: with an "effect/back" entry
     * it goes to the background manager and the effect view gets an empty path; otherwise the
     * effect view gets the folder.
     */
    private void loadSkinEffect() {
        Skin skin = SkinManager.getCurrentSkin();
        String backPath = "";
        String effectDir;
        if (skin != null && !TextUtils.isEmpty(skin.getName())) {
            effectDir = SkinManager.getSkinDir(BaseApp.context, skin) + "effect";
        } else {
            effectDir = "";
        }
        // With no named skin effectDir is empty, so the back entry is looked up relative to the
        // working directory.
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
        // The effect view is shown only when the path just set gives it an effect; the GL helper
        // then reloads from the new folder.
        if (animationPlayer.hasEffect()) {
            animationPlayer.getView().setVisibility(View.VISIBLE);
        } else {
            animationPlayer.getView().setVisibility(View.GONE);
        }
        GlEffectHelper.reload();
    }

    /**
     * Configuration orientation 2 is landscape and 1 portrait; anything else is reported as
     * undefined together with the current package.
     */
    private void reportOrientationChange(Configuration newConfig) {
        String packageName = getCurrentPackage();
        int orientation = newConfig.orientation;
        String orientationName;
        if (orientation == 2) {
            orientationName = "landscape";
        } else if (orientation == 1) {
            orientationName = "portrait";
        } else {
            orientationName = "undefined";
        }
        new EventTracker(this).event("orientationChange").param("orientationV1", orientationName)
                .param(orientationName + "Package", packageName).send();
    }

    /**
     * Shows a calculator result as two candidates, the value and then the full expression, only
     * when the view is idle or forced.
     */
    private static void showCalculatorResult(CustomCandidateView view, ExpressionEvaluator.Result result) {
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

    /**
     * Because && binds before ||, imeState.type 13 always gives TYPE_AR, while type 2 does so only
     * with the English translate flag; autoTranslate is switched off only when the flag is set.
     */
    private void updateTranslateType(boolean isEnTranslate) {
        if (isEnTranslate && imeState.type == 2 || imeState.type == 13) {
            translateType = "TYPE_AR";
            if (isEnTranslate) {
                autoTranslate = false;
            }
        } else {
            translateType = "TYPE_EN";
        }
    }

    /**
     * Dismisses the cursor popup and drops the reference, so later checks of it see null.
     */
    private void dismissCursorPopup() {
        if (cursorPopupWindow != null) {
            cursorPopupWindow.dismiss();
        }
        cursorPopupWindow = null;
    }

    /**
     * Commits a tapped input helper item; the text depends on candidateMode and the character
     * before the cursor.
     */
    private void onInputHelperClick(BaseQuickAdapter adapter, View view, int position) {
        SoundManager.getInstance().playKeyClick(keyboardContainer);
        // The old candidates are cleared only when the candidate manager reports none for this
        // keyboard.
        if (!CandidateManager.hasCandidates(this, candidateController)) {
            clearSuggestions();
        }
        InputHelperItem item = (InputHelperItem) adapter.getData().get(position);
        String text = item.getText();
        InputHelpLogger.logItem(text, candidateMode);
        String commitText;
        if (candidateMode == 1) {
            // In email mode an entry of two or more characters starting with "@" or "." is
            // remembered, and the next email helper lists it first.
            if (text.length() > 1 && (text.startsWith("@") || text.startsWith("."))) {
                PrefsUtils.putString(BaseApp.context, "INPUT_HELPER_EMAIL", text);
            }
            commitText = text;
        } else if (candidateMode == 6 || candidateMode == 7) {
            // Without a rate the commas are removed from the text; with a rate the number after
            // "×" sets the repeat count, so "x×5" commits the text five times.
            if (TextUtils.isEmpty(item.getRate())) {
                commitText = text.replace(",", "");
            } else {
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
        // When the editor already ends with "." or "@" and the text starts with the same
        // character, that character is dropped, so ".com" after "." commits "com".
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

    /**
     * Fetches GIF types at most once a day (86400000 ms) unless the app config is restricted,
     * caching the result on the IO thread.
     */
    private void updateGifTypes() {
        if (AppConfig.getInstance().isRestricted()) {
            return;
        }
        long lastUpdate = PrefsUtils.getLong(this, "GIF_TYPE_UPDATE_TIME", 0L);
        // refresh the gif types at most once a day
        if (System.currentTimeMillis() - lastUpdate > 86400000L) {
            ApiClient.getInstance().getGifTypes(573)
                    .subscribeOn(Schedulers.io())
                    .map(entity -> cacheGifType(entity))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<GifTypeEntity>() {
                        // The timestamp is written on completion and on error alike, so a failed
                        // fetch waits a day before the next try.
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

    /**
     * Logs the close, lets the settings record it for this mode, then requests type 3, which hides
     * the helper and reopens whichever panel was open before.
     */
    private void onInputHelperClose(View view) {
        InputHelpLogger.logClose(candidateMode);
        InputHelpSettings.getInstance().checkHelperClose(this, candidateMode);
        requestInputHelper(3);
    }

    /**
     * Closes the translate helper and panel, shows the candidate bar again and tells the
     * transliterator the translate view closed.
     */
    private void onCloseClick(View view) {
        com.lorrelix.ime.TranslateHelper translateHelper = this.translateHelper;
        if (translateHelper != null) {
            translateHelper.close();
        }
        closeTranslate(false, true);
        restoreCandidateBar();
        getFloatingHelper().onTranslateClosed();
        TranslateManager.getInstance().reportEvent("Close");
    }

    /**
     * Reopens the panel that is current, or else the one left pending.
     */
    private void restorePendingPanel() {
        // The panel that is current wins; only when none of the three tags is current is the
        // pending tag used.
        String tag = emojiListener.getCurrentTag();
        if ("FontHelperView".equals(tag)) {
            openFontHelper();
        } else if ("QuickToolContainer".equals(tag)) {
            openQuickTool();
        } else if ("TranslateCandidateView".equals(tag)) {
            showTranslateCandidate();
        } else if (!TextUtils.isEmpty(emojiListener.pendingTag)) {
            emojiListener.dismiss();
            if (!isPanelVisible()) {
                if ("FontHelperView".equals(emojiListener.pendingTag)) {
                    openFontHelper();
                } else if ("QuickToolContainer".equals(emojiListener.pendingTag)) {
                    openQuickTool();
                } else if ("TranslateCandidateView".equals(emojiListener.pendingTag)) {
                    showTranslateCandidate();
                }
            }
        }
    }

    /**
     * Static bridge so the paste timer's anonymous class can reach the private removePastedView.
     */
    static void callRemovePastedView(LorrelixSoftKeyboard keyboard) {
        keyboard.removePastedView();
    }

    /**
     * Passes the tapped translate candidate to the translate helper; any exception is logged so a
     * bad adapter item cannot crash the panel.
     */
    private void onCandidateItemClick(BaseQuickAdapter adapter, View view, int position) {
        try {
            com.lorrelix.ime.TranslateHelper translateHelper = this.translateHelper;
            if (translateHelper != null) {
                translateHelper.onCandidateSelected((String) adapter.getItem(position), position, "from_candidate");
            }
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Runs the padding update through KeyboardConfig2's queue rather than immediately.
     */
    private void postUpdateKeyboardPadding() {
        KeyboardConfig2.INSTANCE.post(this::updateKeyboardPadding);
    }

    /**
     * Static bridge to canShowPopup for code outside the instance methods.
     */
    static boolean callCanShowGuide(LorrelixSoftKeyboard keyboard) {
        return keyboard.canShowPopup();
    }

    /**
     * Resets the standard keyboard view, printing any error; it is what onFocusChanged posts after
     * a focus change.
     */
    private void resetStandardKeyboard2() {
        try {
            keyboardContainer.getStandardKeyboardView().reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static bridge that opens the boom text guide.
     */
    static void callShowBoomTextGuide(LorrelixSoftKeyboard keyboard) {
        keyboard.showBoomTextGuide();
    }

    /**
     * Asks EngineFlags whether the option with this id is on, treating an unknown id as on.
     */
    private static boolean isEngineFlagOn(int id) {
        return EngineFlags.getInstance(BaseApp.context).isEnabled(id, true);
    }

    /**
     * Shows the boom text guide the size of the keyboard container at the container's window y;
     * tapping anywhere closes it for good.
     */
    private void showBoomTextGuide() {
        boomTextPopup = new NightPopupWindow(this);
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
        boomTextGuideView.setOnClickListener(v -> onBoomTextGuideClick(v));
        // Shown at x 0 and the container's y in the window, with clipping off so it can cover the
        // whole keyboard.
        boomTextPopup.showAtLocation(keyboardContainer, Gravity.TOP | Gravity.LEFT, 0, isLocationOnScreen[1]);
        // The guide image's background is started as a frame animation; a background of another
        // type only prints the error.
        try {
            ((AnimationDrawable) imageView.getBackground()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boomTextPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // On dismiss the field is cleared and the frames recycled, so canShowPopup and
                // isBoomTextShowing report false afterwards.
                boomTextPopup = null;
                BitmapUtil.recycle((AnimationDrawable) imageView.getBackground());
                imageView.setBackground(null);
            }
        });
        // 400 ms later the font helper icon gets its red dot, if the font helper view exists by
        // then.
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

    /**
     * Static bridge that opens the font helper guide.
     */
    static void callShowFontHelperGuide(LorrelixSoftKeyboard keyboard) {
        keyboard.showFontHelperGuide();
    }

    /**
     * Removes the GIF board, releases the cursor helper and clears the image loader cache so the
     * board's images are freed.
     */
    private void removeGifBoard() {
        if (keyboardContainer == null) return;

        GifBoardView boardView = (GifBoardView) keyboardContainer.findViewById(R.id.gif_board_root);
        if (boardView != null) {
            keyboardContainer.removeView(boardView);
        }

        InputCursorHelper.getInstance().setActive(false);
        ImageLoader.clearCache(BaseApp.context);
    }

    /**
     * Same EngineFlags query as isEngineFlagOn, with unknown ids counted as on.
     */
    private static boolean isEngineFlagEnabled(int id) {
        return EngineFlags.getInstance(BaseApp.context).isEnabled(id, true);
    }

    /**
     * Static bridge showing the translate guide over this instance's candidate view.
     */
    static void callShowTranslateGuide(LorrelixSoftKeyboard keyboard) {
        KeyboardGuideManager.getInstance(keyboard).showTranslateGuide(keyboard.getCandidateView());
    }

    /**
     * Same EngineFlags query as isEngineFlagOn, with unknown ids counted as on.
     */
    private static boolean isEngineOptionOn(int id) {
        return EngineFlags.getInstance(BaseApp.context).isEnabled(id, true);
    }

    /**
     * Exposes the private TAG to the paste timer's anonymous class.
     */
    static String getLogTag() {
        return TAG;
    }

    /**
     * Closes the tip, quick tool and font helper popups; each is skipped when it is null or not
     * showing.
     */
    private void dismissAllPanels() {
        dismissTipPopup();
        dismissQuickToolPopup();
        dismissFontHelperPopup();
    }

    /**
     * Same EngineFlags query as isEngineFlagOn, with unknown ids counted as on.
     */
    private static boolean isEngineOptionEnabled(int id) {
        return EngineFlags.getInstance(BaseApp.context).isEnabled(id, true);
    }

    /**
     * Shows the resize popup over the keyboard background; it is built once, sized to the
     * container width and background height, and reused.
     */
    private void showResizePopup() {
        dismissAllPanels();
        if (resizePopup == null) {
            resizePopup = new KeyboardResizePopup(this, keyboardContainer.getWidth(), keyboardContainer.getBkgView().getHeight());
            resizePopup.setBackgroundDrawable(new ColorDrawable(0));
            resizePopup.init(getApplicationContext());
            resizePopup.setOnDismissListener(() -> onCandidateWindowDismissed());
        }
        try {
            int[] location = new int[2];
            keyboardContainer.getBkgView().getLocationInWindow(location);
            // With topCandidate visible and the keyboard not fullscreen, the popup is moved down
            // by topCandidate's height so it covers only the keys.
            if (topCandidate != null && topCandidate.getVisibility() == View.VISIBLE && !FloatingKeyboardHelper.isFullscreen()) {
                location[1] += topCandidate.getHeight();
            }
            resizePopup.showAtLocation(keyboardContainer, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
            // The container background is refreshed after showing, and again when the popup is
            // dismissed.
            keyboardContainer.refreshBackground();
        } catch (Exception e) {
            Logger.error("CandidateViewContainer", e.getMessage());
        }
    }

    /**
     * Same EngineFlags query as isEngineFlagOn, with unknown ids counted as on.
     */
    private static boolean isEngineSwitchOn(int id) {
        return EngineFlags.getInstance(BaseApp.context).isEnabled(id, true);
    }

    /**
     * Brings the floating state in line with the saved one for the current orientation.
     */
    private void syncFloatingMode() {
        // Four cases: in landscape the landscape flag decides and in portrait the portrait flag
        // decides; the keyboard is toggled only when its current floating state differs from the
        // saved one.
        if (FloatingKeyboardHelper.isLandscape()) {
            if (FloatingKeyboardHelper.isLandscapeFloating()) {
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

    /**
     * Same EngineFlags query as isEngineFlagOn, with unknown ids counted as on.
     */
    private static boolean isEngineSwitchEnabled(int id) {
        return EngineFlags.getInstance(BaseApp.context).isEnabled(id, true);
    }

    private void reportFontHelperUsage() {
        // Session length in whole seconds; an open lasting 45 s falls in "30 <= time < 60", and
        // one of 300 s or more falls in ">= 300".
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
        // Whole seconds since the last translate open; 5 s gives "3 <= time < 7", and 120 s or
        // more gives ">= 120".
        long duration = (System.currentTimeMillis() - lastTranslateTime) / 1000L;
        String time = duration < 3L ? "time < 3"
                : duration < 7L ? "3 <= time < 7"
                : duration < 10L ? "7 <= time < 10"
                : duration < 30L ? "10 <= time < 30"
                : duration < 60L ? "30 <= time < 60"
                : duration < 120L ? "60 <= time < 120" : ">= 120";
        new EventTracker(this).setEvent("transliterate").addParam("timeRange", time).track();
    }

    /**
     * Starts the shared services; the app config is initialized before it is loaded, and the
     * remote config is fetched before it is refreshed.
     */
    private static void initServices() {
        AppConfig.getInstance().init(BaseApp.context);
        AppConfig.getInstance().load();

        GameModelUtil.INSTANCE.setGamePkg();

        LatencyUtils.getInstance().start();

        LorrelixRemoteConfigManager.getInstance().fetchConfig();
        LorrelixRemoteConfigManager.getInstance().refreshConfig();

        ImeAdHelper.getShared().requestImeAdConfig();
        ImeAdHelper.getShared().reportAdTrack();

        SplashAdUtils.getInstance().start();
    }

    /**
     * Offline, it shows the network hint every time and returns; online, the feature hint shows
     * only once, guarded by EMOJI_COMBINE_FUNC_TOAST.
     */
    private void showEmojiCombineHint() {
        if (!NetworkUtils.isNetworkAvailable(BaseApp.context)) {
            ToastUtils.showLong(BaseApp.context, R.string.emoji_combine_net_hint);
            return;
        }
        if (!PrefsUtils.getBoolean("EMOJI_COMBINE_FUNC_TOAST", false)) {
            ToastUtils.showShort(BaseApp.context, R.string.emoji_combine_func_hint);
            PrefsUtils.putBoolean("EMOJI_COMBINE_FUNC_TOAST", true);
        }
    }

    /**
     * Syncs the translate panel's language labels with the current IME when Arabic is supported
     * and the panel is initialized.
     */
    private void updateTranslateCandidate() {
        if (ArabicKeyboardHelper.supportsArabic()) {
            if (translateCandidateView != null && translateCandidateView.isInitialized()) {
                if (imeState != null) {
                    translateCandidateView.setCurrentImeCode(imeState.imeType);
                }
                // Languages are reloaded when the IME changed since the last keyboard set or the
                // panel has no source text yet.
                if (imeState != null && (candidateState != imeState.imeType || !translateCandidateView.hasSourceText())) {
                    translateCandidateView.reloadLanguages();
                    translateCandidateView.updateLanguageLabels();
                }
                // The layout is redone only on an IME change while the transliterate icon is on,
                // using the edit field's focus.
                if (imeState != null && candidateState != imeState.imeType && getCandidateView() != null
                        && getCandidateView().getTransliterateIcon() != null
                        && getCandidateView().getTransliterateIcon().isOn()) {
                    translateCandidateView.updateLayout(KeyboardEditText.getIsFocus());
                }
            }
        }
    }

    /**
     * Offers a calculator result as candidates when the text before the cursor ends in an
     * arithmetic expression; password and email fields are skipped.
     */
    private void handleSelectionChange(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd) {
        if (!FeatureSwitch.INSTANCE.isEnabled()) {
            return;
        }
        EditorInfo editorInfo = getCurrentInputEditorInfo();
        int inputType = editorInfo != null ? editorInfo.inputType : 0;
        if (CursorTypes.isPasswordType(inputType) ||
                CursorTypes.isEmailType(inputType)) {
            return;
        }
        CustomCandidateView candidateView = getCandidateView();
        if (candidateView == null) {
            return;
        }
        // Clears shown candidates on the synthetic selection sent by resetSelection (0,0 to
        // 1,MAX_VALUE), on an unchanged selection, or while the cursor helper is active.
        if (oldSelStart == 0 && oldSelEnd == 0 && newSelStart == 1 && newSelEnd == Integer.MAX_VALUE
                || oldSelStart == newSelStart && oldSelEnd == newSelEnd
                || InputCursorHelper.getInstance().isActive()) {
            if (candidateView.candidatesVisible) {
                candidateView.setCandidates(new ArrayList<>(), false);
            }
            return;
        }
        // Looks at up to 100 characters before the cursor; a found expression fills the candidates
        // on the next frame, otherwise candidates on screen are cleared.
        CandidateItemUtil.CandidateItem item = CandidateItemUtil.find(getTextBeforeCursor(100, 0).toString());
        if (item == null) {
            if (candidateView.candidatesVisible) {
                candidateView.setCandidates(new ArrayList<>(), false);
            }
        } else {
            candidateView.post(() -> fillCandidateList(candidateView, item));
        }
    }

    private static void flushLatency() {
        LatencyUtils.getInstance().flush();
    }

    private void onPanelsReset() {}

    /**
     * Opens the text setting dialog and returns false.
     */
    private boolean onAreaTypeMessage(Message message) {
        showTextSettingDialog();
        return false;
    }

    /**
     * Takes the mini settings view out of the container, drops the reference so showMiniSetting
     * builds a new one, and releases the cursor helper.
     */
    private void removeMiniSettingView() {
        if (miniSettingView != null) {
            if (keyboardContainer != null) {
                keyboardContainer.removeView(miniSettingView);
            }
            miniSettingView = null;
        }
        InputCursorHelper.getInstance().setActive(false);
    }

    /** Closes the mini settings together with the Kazakh Latin help panel opened from them. */
    public void hideMiniSettings() {
        if (keyboardContainer != null) {
            // The Kazakh help panel opened from mini settings is removed first so it does not
            // remain after its parent has closed.
            View kzHelpView = keyboardContainer.findViewById(R.id.kz_help_root);
            if (kzHelpView != null) keyboardContainer.removeView(kzHelpView);
        }
        removeMiniSettingView();
    }

    /**
     * Hands the standard keyboard view's window token to AreaTypeUtils; a message from it opens
     * the text setting dialog.
     */
    private void registerMessageHandler() {
        if (keyboardContainer != null && keyboardContainer.getStandardKeyboardView() != null) {
            AreaTypeUtils.scheduleMessage(this, keyboardContainer.getStandardKeyboardView().getWindowToken(),
                    message -> onAreaTypeMessage(message));
        }
    }

    /**
     * Shows the font helper guide over the keyboard container; tapping it ends that guide and then
     * opens the boom text guide.
     */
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

    /**
     * Back-key handler for the top view: if it is one of the known panels, or carries the
     * "LayoutSelect" tag, the panel is closed and true is returned.
     */
    private boolean onViewClicked2(View v) {
        boolean removeTag = false;
        switch (v.getId()) {
            case R.id.quick_text_root:
                dismissQuickText();
                removeTag = true;
                break;
            case R.id.mini_setting_view_root:
                removeMiniSettingView();
                removeTag = true;
                break;
            case R.id.pasted_view_root:
                removePastedView();
                removeTag = true;
                break;
            case R.id.expression_board:
                dismissExpressionBoard();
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
        Object layoutSelect = v.getTag();
        if (layoutSelect != null && "LayoutSelect".equals(layoutSelect)) {
            removeLayoutSelect();
            removeTag = true;
        }
        return removeTag;
    }

    /**
     * Applies padding for the three layout modes: fullscreen clears it, one-handed keeps only the
     * bottom padding, and otherwise the configured left, right and bottom padding apply to keys,
     * handwriting, candidates and upper panels.
     */
    private void updateKeyboardPadding() {
        try {
            KeyboardViewContainerView keyboardViewContainer = getKeyboardViewContainer();
            LatinKeyboardLayout latinKeyboardLayout = keyboardViewContainer.getLatinLayout();
            View candidate = keyboardViewContainer.getCandidate();
            int oldCandidateLeft = candidate.getPaddingLeft();
            int oldCandidateRight = candidate.getPaddingRight();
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

            // The full layout reset runs only when the candidate bar's side padding actually
            // changed, e.g. from 0 to 24 px after leaving fullscreen.
            if (oldCandidateLeft != candidate.getPaddingLeft() || oldCandidateRight != candidate.getPaddingRight()) {
                resetKeyboardLayout();
            }
            clearKeyboardInput();
            // The LED board size is recomputed after the new padding has been laid out; any
            // failure is sent to Crashlytics instead of crashing.
            keyboardContainer.post(this::onLayoutRefreshed);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Closes the upper panels and any GIF search, then adds a GIF board sized to the container
     * minus a visible topCandidate, and hands the cursor to the board.
     */
    private void showGifBoard() {
        if (keyboardContainer == null) return;

        dismissTopPanels();
        TenorUtil.migrateRecentImages();
        getFloatingHelper().resetAll();
        int height = keyboardContainer.getHeight();
        if (topCandidate != null && topCandidate.getVisibility() != View.GONE) {
            height -= topCandidate.getHeight();
        }

        if (GifSearchView.isSearchShowing()) {
            closeSearchAndRestore();
        }

        GifBoardView boardView = GifBoardFactory.create(getApplicationContext(), keyboardContainer, height);
        boardView.bind(boardView, this, height);

        keyboardContainer.addView(boardView);

        stopAnimatorBack();

        InputCursorHelper.getInstance().setActive(true);
    }

    /**
     * Any old paste bar is removed first so a new clip replaces it; nothing else happens unless
     * the input view is shown.
     */
    private void checkClipboardPaste() {
        try {
            if (getKeyboardViewContainer() != null && getKeyboardViewContainer().findViewById(R.id.pasted_view_root) != null) {
                removePastedView();
            }
            if (!isInputViewShown()) {
                return;
            }
            String packageName = getCurrentPackage();
            // The keyboard's own app and system UI packages never get the paste bar.
            if (!packageName.equals("com.lorrelix.softkeyboard.sa") && !isSystemUi(packageName)) {
                String clipboardText = ClipboardUtil.getInstance().getText();
                boolean hasClip = ClipboardUtil.getInstance().hasClip();
                QuickLayout quickToolContainer = keyboardContainer != null
                        ? (QuickLayout) keyboardContainer.findViewById(R.id.quick_text_root) : null;
                boolean hasBoard = picController != null && picController.hasBoard();
                // The bar needs clipboard text that is not empty and not the literal "null", a
                // clip marked present, and no quick text panel or expression board on screen.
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

    /**
     * Removes the night adjust view by its root id when it is present.
     */
    private void removeNightAdjustView() {
        if (keyboardContainer == null) {
            return;
        }

        NightAdjustView adjustView = (NightAdjustView) keyboardContainer.findViewById(R.id.night_adjust_root_view);
        if (adjustView != null) {
            keyboardContainer.removeView(adjustView);
        }
    }

    /**
     * Closes the boom text guide and stores that it should not show again.
     */
    private void onBoomTextGuideClick(View v) {
        if (boomTextPopup != null && boomTextPopup.isShowing()) {
            boomTextPopup.dismiss();
        }
        boomGuideShown = false;
        PrefsUtils.putBoolean(BaseApp.context, "IS_SHOW_BOOM_TEXT_GUIDE", false);
    }

    /**
     * Checks for an update at most once a day; the timestamp is written before the network check,
     * so an offline day is skipped rather than retried.
     */
    private void checkDailyUpdate() {
        long lastTime = PrefsUtils.getLong(this, "last_update_time", 0L);
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastTime > TimeUnit.DAYS.toMillis(1L)) {
            PrefsUtils.putLong(this, "last_update_time", currentTimeMillis);
            if (NetworkHelper.isOnline(BaseApp.context)) {
                UpdateChecker.checkUpdate();
            }
        }
    }

    /**
     * Click on the candidate popup content closes it and leaves the reference in place.
     */
    private void onCandidatePopupClick(View v) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Dismisses the candidate popup and also drops the reference, but only when it was showing.
     */
    private void dismissAndResetCandidatePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Closes mini views and popups, clears suggestions, re-applies the input mode for the current
     * imeType, and resets the language through the layout, EN/FR and Arabic-swap removal calls.
     */
    private void resetViews() {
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

    /**
     * Redraws the keyboard background after the resize popup closes.
     */
    private void onCandidateWindowDismissed() {
        keyboardContainer.refreshBackground();
    }

    /**
     * The candidate bar is made visible again even when no paste bar exists; the timer is
     * cancelled only when a bar is actually removed.
     */
    private void removePastedView() {
        if (getCandidateView() != null) {
            getCandidateView().setVisibility(View.VISIBLE);
        }
        if (getKeyboardViewContainer() != null) {
            View pastedView = getKeyboardViewContainer().findViewById(R.id.pasted_view_root);
            if (pastedView != null) {
                if (pasteTimer != null) pasteTimer.cancel();
                getKeyboardViewContainer().removeView(pastedView);
            }
        }
    }

    /**
     * Closes the font helper guide for good and moves straight on to the boom text guide.
     */
    private void onFontHelperGuideClick(View v) {
        if (fontHelperPopup != null && fontHelperPopup.isShowing()) {
            fontHelperPopup.dismiss();
        }
        fontHelperGuideShown = false;
        PrefsUtils.putBoolean(this, "IS_SHOW_FONT_HELPER_GUIDE", false);
        showBoomTextGuide();
    }

    /**
     * Clears the field so canShowPopup sees no popup, then recycles the guide's frames and removes
     * them from the image view.
     */
    private void onFontHelperGuideDismiss(ImageView imageView) {
        fontHelperPopup = null;
        BitmapUtil.recycle((AnimationDrawable) imageView.getBackground());
        imageView.setBackground(null);
    }

    /**
     * Adds the Kazakh row guide on the next frame while IS_SHOW_KZ_ROW_GUIDE is on and no guide is
     * already present.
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
        topCandidate.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the mini settings view once per open and then re-adds it as the container's last
     * child, so it stays above any view added since.
     */
    private void showMiniSetting() {
        if (keyboardContainer == null || getKeyboardLayout() == null) return;
        resetStandardKeyboard3();
        hideEmojiSearch(false, false);
        if (miniSettingView == null) {
            miniSettingView = MiniSettingViewFactory.createMiniSettingView(getApplicationContext(), keyboardContainer, getKeyboardLayout());
            miniSettingView.init(miniSettingView, this, new MiniSettingDragCallback());
            keyboardContainer.addView(miniSettingView, keyboardContainer.getChildCount());
        }

        // Detaching before re-adding also moves a view that was created a moment earlier, which
        // keeps a single instance in the tree.
        ViewParent parent = miniSettingView.getParent();
        if (parent != null) ((ViewGroup) parent).removeView(miniSettingView);
        if (keyboardContainer != null) keyboardContainer.addView(miniSettingView, keyboardContainer.getChildCount());

        stopAnimatorBack();
        InputCursorHelper.getInstance().setEnabled(true);

        new EventTracker(getApplicationContext()).event("onClickButtonToMiniSetting").report();
        new EventTracker(getApplicationContext()).event("OpenMiniSettingView").report();
    }

    /**
     * Adds the Kazakh row guide sized to the keyboard layout's current height; showKzRowGuide
     * posts this call after layout.
     */
    private void addKzRowGuide() {
        int height = getKeyboardLayout().getHeight();
        KzRowGuideView view = KzRowGuideViewFactory.createKzRowGuideView(getApplicationContext(), keyboardContainer, height);
        view.bind(view, this);
        keyboardContainer.addView(view);
    }

    /**
     * Closes the quick tool (the name says open); with isCheckStatus it returns when the saved
     * flag is already off, and isTemporary tells the panel listener whether it may come back.
     */
    public void setQuickToolOpen(boolean isTemporary, boolean isCheckStatus, boolean isFromEmoji, boolean isFromQuickTool) {
        if (isCheckStatus && !PrefsUtils.getBoolean(this, "IS_QUICK_TOOL_OPEN_V1", false)) {
            return;
        }
        // Only a close coming from the quick tool itself dismisses the container, and a close
        // triggered by the emoji path skips the layout reset.
        if (isFromQuickTool) dismissQuickToolContainer();
        if (!isFromEmoji) resetKeyboardLayout();
        if (topCandidate != null) {
            topCandidate.setVisibility(View.GONE);
        }
        if (quickToolContainer != null) quickToolContainer.setVisibility(View.GONE);
        PrefsUtils.putBoolean(this, "IS_QUICK_TOOL_OPEN_V1", false);
        emojiListener.onPanelClosed("QuickToolContainer", isTemporary);
        if (keyboardContainer != null)
            KeyboardGuideManager.getInstance(this).dismissQuickToolGuide(keyboardContainer);
    }

    /**
     * Paste bar title tap: the same commit, removal and clipboard clear as tapping the text.
     */
    private void handleFloatingPaste(String cp, View view) {
        new EventTracker(BaseApp.context).event("PastedEvent").put("name", "点击悬浮提示").report();
        if (!TextUtils.isEmpty(cp)) {
            clearSuggestions();
            commitExpression(cp);
        }
        removePastedView();
        ClipboardUtil.getInstance().clear();
    }

    /**
     * Hides the input helper views for good (not temporarily).
     */
    @Override
    public void onCloseRequested() {
        hideInputHelperViews(false);
    }

    /**
     * Adds the number row over the keyboard and then updates the keyboard padding on
     * KeyboardConfig2's queue.
     */
    public void showNumberRow() {
        if (keyboardContainer == null || getKeyboardLayout() == null) return;
        getKeyboardLayout().getHeight();
        NumberRowView numberRowView = NumberRowViewFactory.createNumberRow(this, keyboardContainer, getKeyboardLayout());
        numberRowView.bind(numberRowView, this);
        keyboardContainer.addView(numberRowView);
        postUpdateKeyboardPadding();
    }

    /**
     * Stores the candidate bar positions of the Arabic and English language labels.
     */
    public void setLanguageIndexes(int arabicIndex, int englishIndex) {
        arabicPosition = arabicIndex;
        englishPosition = englishIndex;
    }

    /**
     * Closes the GIF search and shows the candidate bar again.
     */
    public void closeSearchAndRestore() {
        closeSearch(true);
    }

    @Override
    public void onMenuItemSelected(LabelView labelView) {
        resetStandardKeyboard3();
        // Any item other than the first language label pauses the transliterator.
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
        // The global language key opens the language popup at the label's screen position when no
        // global keyboard has been chosen yet.
        if (labelView.getId() == R.id.language_global && TextUtils.isEmpty(GlobalLangHelper.INSTANCE.getCurrentKeyboard().getName())) {
            final Rect rect = labelView.getBounds();
            int[] location = new int[2];
            getCandidateView().getLocationOnScreen(location);
            showGlobalLangPopup(rect.left + location[0], rect.top + location[1], "click");
            return;
        }
        // An enabled global key also opens the popup when its keyboard is neither downloaded nor
        // updatable.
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
        // The menu handler may take the item first; only unhandled items reach the parent class
        // and the switch below.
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
                showCalculator();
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
                    // The mini settings open on the next pre-draw, after the layout reset has
                    // applied; the listener removes itself so it runs once.
                    keyboardContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            keyboardContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                            // 已有迷你设置面板时不再弹出
                            if (miniSettingView == null) {
                                resetKeyboardLayout();
                                getCandidateView().selectMenuItem(R.id.setting);
                                showMiniSetting();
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
                // The emoji and side buttons commit the first candidate (source "from_first")
                // before clearing, so the composing word is kept.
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
                // While the boom text popup shows, the layout change is posted so the emoji search
                // closes first.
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
                // The translate button works as a toggle on IS_TRANSLATE_OPEN_V10: with the flag
                // on it closes, otherwise it opens unless no translate type is available.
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
                // The font helper button toggles on IS_FONT_HELPER_OPEN; the open count is loaded
                // from CounterUtils on first use and then incremented.
                if (PrefsUtils.getBoolean(this, "IS_FONT_HELPER_OPEN", false)) {
                    hideFontHelper(false, true);
                    new EventTracker(this).event("FontHelper").put("openStatus", "关闭").report();
                } else {
                    openFontHelper();
                    if (fontHelperOpenCount == -1) {
                        fontHelperOpenCount = CounterUtils.getInt(this, "FONT_HELPER_OPEN_TIME", 0);
                    }
                    fontHelperOpenCount += 1;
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

    /**
     * A text that trims to a single separator is committed without its spaces, so " , " becomes
     * ","; then the first candidate is selected.
     */
    public void commitText2(String text) {
        if (!TextUtils.isEmpty(text) && text.trim().toCharArray().length == 1 && CursorManager.getInstance().isSeparator(text.trim().charAt(0))) {
            super.onTextChanged(text.trim(), 1);
        } else {
            super.onTextChanged(text, 1);
        }
        candidateController.selectCandidate(0, false);
    }

    /**
     * Adds one trailing space unless there already is one, so "ok" commits "ok " and "ok " stays
     * as is.
     */
    public void commitTextWithSpace(String text) {
        try {
            if (!text.endsWith(" ")) {
                text += " ";
            }
            commitText2(text);
        } catch (Exception e) {
            commitText2(text);
        }
    }

    /**
     * Finishes composing, releases and removes the GIF search, and brings topCandidate back to
     * GONE with wrap-content height, undoing showGifSearch's fixed height.
     */
    public void closeSearch(boolean restoreCandidate) {
        if (keyboardContainer == null) return;
        finishComposing();
        GifSearchView gifSearchLayout = keyboardContainer.findViewById(R.id.search_root);
        if (gifSearchLayout != null) {
            gifSearchLayout.release();
            keyboardContainer.removeView(gifSearchLayout);
        }
        topCandidate.setVisibility(View.GONE);
        topCandidate.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        InputCursorHelper.getInstance().setEnabled(false);
        ImageLoader.clearMemory(BaseApp.context);
        if (restoreCandidate) restoreCandidateBar();
    }

    /**
     * Sends the key as a down and up pair only when an input connection exists.
     */
    public void sendKeyCode(int keyCode) {
        if (getCurrentInputConnection() != null) {
            sendDownUpKeyEvents(keyCode);
        }
    }

    /**
     * Closes the text setting dialog and hides the candidates; errors are printed rather than
     * thrown.
     */
    public void dismissDialog() {
        try {
            if (textSettingDialog != null && textSettingDialog.isShowing()) {
                textSettingDialog.dismiss();
                textSettingDialog = null;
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
     * Null in English mode, where the candidates belong to the transliterator instead of
     * candidateController.
     */
    public List<Candidate> getCandidates() {
        if (isEnglishMode()) {
            return null;
        }
        return candidateController.getCandidates();
    }

    /**
     * Closes the translate panel; with isCheckStatus it returns early when the flag is already
     * off, and isTemporary tells the panel listener whether it may reopen.
     */
    public void closeTranslate(boolean isTemporary, boolean isCheckStatus) {
        if (isCheckStatus && !PrefsUtils.getBoolean(this, "IS_TRANSLATE_OPEN_V10", false)) return;
        if (topCandidate != null) topCandidate.setVisibility(View.GONE);
        if (translateCandidateView != null) {
            translateCandidateView.setVisibility(View.GONE);
            translateCandidateView.clearInput();
            if (candidateController2 != null) {
                candidateController2.onTranslateClosed();
            }
        }
        if (getCandidateView() != null && getCandidateView().getTransliterateIcon() != null) {
            getCandidateView().getTransliterateIcon().setChecked(false);
        }
        // The flag is cleared before the panel listener and the layout refresh run, so they see
        // the panel as closed.
        PrefsUtils.putBoolean(this, "IS_TRANSLATE_OPEN_V10", false);
        emojiListener.onPanelClosed("TranslateCandidateView", isTemporary);
        restoreCandidateBar();
        if (translateCandidateView != null) {
            updateTranslateType(translateCandidateView.isFrancoActive());
            if (translateCandidateView.isInitialized()) translateCandidateView.resetState();
        }
        syncKeyboardState(false);
        // Rebuilds the keyboard state with the current IME mode and the current keyboard's mode
        // and floating state.
        refreshKeyboardState(imeState.getMode(), getKeyboardSwitcher().getCurrent().getMode(), imeState.getMode(), false, getKeyboardSwitcher().getCurrent().isFloating());
        if (miniSettingView != null && miniSettingView.getVisibility() == View.VISIBLE) {
            miniSettingView.refreshItems();
        }
    }

    public View getCandidateContainer() {
        return topCandidate;
    }

    /**
     * Closes the emoji search; when an expression board controller exists it also resets the
     * layout, closes a visible translate panel's search and repositions the composing bubble.
     */
    public void finishCandidateInput() {
        hideEmojiSearch(false, true);
        if (picController != null) {
            resetKeyboardLayout();
            if (isTranslateActive()) closeSearchAndRestore();
            keyboardContainer.post(this::updateCandidateContainerPosition);
        }
    }

    /**
     * Plays the click sound and commits the face with spaces around it: after text ending in a
     * space only a trailing space is added, so "hi " plus the face gives the face and one space.
     */
    @Override
    public void onExpressionSelected(String face) {
        com.lorrelix.sound.SoundManager.getInstance().playClick(keyboardContainer);
        CharSequence sequence = textState.getTextBeforeCursor(2);
        commitExpression(!TextUtils.isEmpty(sequence) && sequence.toString().endsWith(" ") ? face + " " : " " + face + " ");
    }

    /**
     * Text of the first candidate, or "" when there are none or reading fails.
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

    /**
     * The picker is sized to the container height minus the candidate bar height; from the guide,
     * any picker already shown is removed first.
     */
    public void showLayoutSelectView(boolean isFromGuide) {
        LayoutSelectView layoutSelectView = LayoutSelectViewFactory.create(this, keyboardContainer, (int) (getContainerHeight() - getResources().getDimension(R.dimen.candidate_height)));
        layoutSelectView.setFromGuide(isFromGuide);
        if (isFromGuide) removeLayoutSelect();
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
     * Height of the keyboard background view, or 0 without a container.
     */
    public int getContainerHeight() {
        KeyboardViewContainerView container = keyboardContainer;
        if (container != null) return container.getBkgView().getHeight();
        return 0;
    }

    public boolean isBottomViewVisible() {
        return topCandidate != null && topCandidate.getVisibility() == View.VISIBLE;
    }

    /**
     * Replaces any quick text panel with a new one sized below topCandidate; isFromPaste picks the
     * clipboard page.
     */
    public void showQuickLayout(boolean isFromPaste) {
        if (keyboardContainer == null) return;
        resetStandardKeyboard3();
        if (candidateController != null) candidateController.clearCandidates();
        setInputMode(imeState.mode);
        dismissQuickText();
        resetKeyboardLayout();
        int height = keyboardContainer.getHeight();
        if (topCandidate != null && topCandidate.getVisibility() != View.GONE)
            height -= topCandidate.getHeight();
        QuickLayout quickText = QuickLayoutFactory.create(getApplicationContext(), height, isFromPaste);
        keyboardContainer.addView(quickText);
        quickText.setSoftKeyboard(this);
        if (quickToolContainer != null && quickToolContainer.isInitialized()) quickToolContainer.selectClipboard(isFromPaste);
    }

    /**
     * Updates the keyboard's action key when focus moves between the host field and a panel field,
     * then posts a standard keyboard reset after dropping earlier posts.
     */
    @Override
    public void onFocusChanged(boolean hasFocus) {
        try {
            SoftKeyboard2 softKeyboard = getKeyboardSwitcher().getCurrent();
            EditorInfo editorInfo = getCurrentInputEditorInfo();
            // Focused with translate showing gives SEARCH; focused with the translate view
            // initialized and Franco off gives DONE; otherwise the editor's imeOptions, or 0
            // without an editor.
            int action = hasFocus && isTranslateActive() ? EditorInfo.IME_ACTION_SEARCH : hasFocus ? translateCandidateView != null && translateCandidateView.isInitialized() && !translateCandidateView.isFrancoActive() ?
                    EditorInfo.IME_ACTION_DONE : editorInfo == null ? 0 : editorInfo.imeOptions : editorInfo == null ? 0 : editorInfo.imeOptions;
            int editorInfoType = editorInfo != null ? editorInfo.inputType : EditorInfo.TYPE_NULL;
            softKeyboard.updateImeOptions(getResources(), action, getCurrentLanguage(), editorInfoType);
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

    protected void removeSuggestionDeleteLayout() {
        if (inputRootView != null && suggestionDeleteLayout != null) {
            inputRootView.removeView(suggestionDeleteLayout);
            suggestionDeleteLayout = null;
        }
    }

    /**
     * Closes every other upper panel as temporary, initializes the quick tool once, then shows it
     * with topCandidate and records its open flag.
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
        if (topCandidate != null) topCandidate.setVisibility(View.VISIBLE);
        KeyboardConfig2.INSTANCE.applyPadding(quickToolContainer);
        quickToolContainer.refresh();
        PrefsUtils.putBoolean(this, "IS_QUICK_TOOL_OPEN_V1", true);
        emojiListener.onPanelOpened("QuickToolContainer");
        if (keyboardContainer != null)
            KeyboardGuideManager.getInstance(this).showQuickToolGuide(keyboardContainer, getContainerHeight());
    }

    @Override
    public void onResult(@Nullable String name) {
        // The settings guide shows only on the "settings" result, with a container, no blocking
        // popup, a live window token and no keyboard update pending.
        if ("settings".equals(name) && keyboardContainer != null && canShowPopup() && isWindowTokenValid() && !getKeyboardConfig().isUpdatable())
            try {
                KeyboardGuideManager.getInstance(this)
                        .showSettingsGuide(keyboardContainer, getDefaultKeyboardProvider());
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
    }

    /**
     * Layout reset run 100 ms after a window hide to clear the number row, cursor row and cursor
     * helper.
     */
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

    /**
     * Sends a synthetic selection change; handleSelectionChange treats this exact pair as a signal
     * to clear the calculator candidates.
     */
    public void resetSelection() {
        onUpdateSelection(0, 0, 1, Integer.MAX_VALUE, -1, -1);
    }

    /**
     * Shows the composing text bubble above the candidate bar; it only acts in mode 40.
     */
    public void showComposingText(String text) {
        if (imeState.mode != 40) return;
        if (getCandidateView() == null) return;
        updateKeyboardForText(text);
        // Empty text hides the bubble and empties its text, but the action key state is still
        // updated first.
        if (TextUtils.isEmpty(text)) {
            if (frameLayout != null && frameLayout.getVisibility() == View.VISIBLE)
                frameLayout.setVisibility(View.GONE);
            hideComposingView();
            return;
        }
        if (!isInputViewShown()) return;
        // The composing container is inflated once and inserted at index 1 of inputRootView. The
        // layout must keep the text view as child 0 and the anchor as child 1.
        if (frameLayout == null) {
            int layout = R.layout.t9_composing_container;
            frameLayout = (FrameLayout) LayoutInflater.from(this).inflate(layout, null);
            composingTextView = (TextView) frameLayout.getChildAt(0);
            anchorView = frameLayout.getChildAt(1);
            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            frameLayout.setLayoutParams(params1);
            inputRootView.addView(frameLayout, 1);
        }
        // 4 dp on the right, and on the left the keyboard's left padding unless floating.
        int padding = (int) DpUtils.dp2px(this, 4);
        if (FloatingKeyboardHelper.isFloating()) {
            composingTextView.setPadding(0, 0, padding, 0);
        } else {
            composingTextView.setPadding(KeyboardConfig2.INSTANCE.getPaddingLeft(), 0, padding, 0);
        }
        // The anchor strip is black with the text alpha setting as its alpha, and it is hidden
        // when that alpha is "00".
        String hex = ViewHelper.toHex(ViewHelper.getTextAlpha());
        anchorView.setBackgroundColor(Color.parseColor("#" + hex + "000000"));
        if ("00".equals(hex)) {
            anchorView.setVisibility(View.GONE);
        } else {
            anchorView.setVisibility(View.VISIBLE);
        }

        ExpressSkin.resolveFile(BaseApp.context);
        ExpressSkin skin = SkinManager.getCurrentSkin();
        if (skin != null) {
            ViewUtils.setBackground(composingTextView, new ColorDrawable(skin.parse(skin.midPress)));
            composingTextView.setTextColor(skin.parse(skin.midColor));
        } else {
            ViewUtils.setBackground(composingTextView, ResourcesCompat.getDrawable(getResources(), R.drawable.sg_key_down_ios, null));
            composingTextView.setTextColor(Color.BLACK);
        }
        composingTextView.setText(text);
        // Measuring with 0, 0 means unspecified in both directions, giving the natural size that
        // updateCandidateContainerPosition copies into the layout params.
        frameLayout.measure(0, 0);
        if (frameLayout.getVisibility() != View.VISIBLE) {
            frameLayout.setVisibility(View.VISIBLE);
        }
        this.updateCandidateContainerPosition();
    }

    /**
     * LED board size is the keys plus the candidate bar; when docked and not one-handed the side
     * padding is removed, so 1080 px with 20 px on each side gives 1040.
     */
    @Override
    public void updateLedSize() {
        View mainView = keyboardContainer.getLatinLayout();
        View candidateView = keyboardContainer.getCandidate();
        float width = mainView.getWidth();
        float height = mainView.getHeight() + candidateView.getHeight();
        if (!FloatingKeyboardHelper.isFloating() && !OneHandConfig.getInstance().isOneHand()) {
            width -= KeyboardSizeConfig.INSTANCE.getPaddingLeft() + KeyboardSizeConfig.INSTANCE.getPaddingRight();
        }
        boolean notFloating = !FloatingKeyboardHelper.isFloating();
        // The bottom padding is removed whenever the keyboard is not floating, even in one-handed
        // mode.
        if (notFloating) {
            height -= KeyboardSizeConfig.INSTANCE.getPaddingBottom();
        }

        LedBoardHelper.INSTANCE.setBoardSize(width, height);
    }

    @VisibleForTesting
    public PopupWindow getQuickToolPopup() {
        return quickToolPopup;
    }

    public boolean isKeyboardEnabled() {
        if (getKeyboardView() != null) {
            // The view's keyboard must be a SoftKeyboard2, or this cast throws.
            KeyboardProvider keyboard = (SoftKeyboard2) getKeyboardView().getKeyboard();
            if (keyboard != null) {
                return keyboard.isActionEnabled();
            }
        }
        return false;
    }

    /**
     * Public entry to removeGifBoard.
     */
    public void hideGifBoard() {
        removeGifBoard();
    }

    /**
     * Closes every popup and upper panel, then shows the GIF search in a topCandidate made
     * INVISIBLE with the tenor height, and locks the cursor helper to the search.
     */
    public void showGifSearch() {
        if (keyboardContainer == null) {
            return;
        }
        dismissAllPanels();
        candidateController.clear();
        panelStateTracker.reset();
        closeTranslate(false, false);
        hideInputHelperViews(false);
        hideFontHelper(false, false);
        setQuickToolOpen(false, false, false, false);
        hideEmojiSearch(false, false);
        topCandidate.setVisibility(View.INVISIBLE);
        // The search view later copies this height in updateGifSearchLayout, and closeSearch
        // restores wrap-content.
        topCandidate.getLayoutParams().height = (int) getResources().getDimension(R.dimen.tenor_upper_height);
        GifSearchView view = GifSearchViews.create(getApplicationContext(), this);
        keyboardContainer.addView(view);
        view.startSearch();
        updateGifSearchLayout();
        InputCursorHelper.getInstance().setLocked(true);
        refreshCandidateBar();
    }

    /**
     * Only while both topCandidate and the font helper are visible with replacement on: english
     * and french pick TYPE_EN, arabic picks TYPE_AR, and other ids keep the last type.
     */
    protected void updateFontForKeyboard(String keyboardId) {
        if (topCandidate != null
                && topCandidate.getVisibility() == View.VISIBLE
                && fontHelperView != null
                && fontHelperView.getVisibility() == View.VISIBLE
                && fontHelperView.isReplaceEnabled()) {
            fontHelperView.setIsFrench("french".equals(keyboardId));
            if ("english".equals(keyboardId) || "french".equals(keyboardId)) {
                fontReplaceType = "TYPE_EN";
                fontHelperView.setFontReplaceType(fontReplaceType);
                // With an English keyboard the translate type is also re-derived from the
                // translate view's English flag.
                if (translateCandidateView != null) {
                    updateTranslateType(translateCandidateView.isEnTranslate());
                }
            } else if ("arabic".equals(keyboardId)) {
                fontReplaceType = "TYPE_AR";
                fontHelperView.setFontReplaceType(fontReplaceType);
            }

            fontHelperView.updatePreview(fontHelperView.getDisplayText());
            fontHelperView.refreshFonts();
        }
    }

/**
 * Shows the text setting dialog just above the keyboard and switches the keyboard to the default
 * language; any failure is printed.
 */
public void showTextSettingDialog() {
    try {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        TextSettingView view = (TextSettingView) LayoutInflater.from(this).inflate(R.layout.view_text_setting, null);
        view.bindKeyboard(this);
        builder.setView(view);
        Dialog oldDialog = textSettingDialog;
        if (oldDialog != null && oldDialog.isShowing()) {
            textSettingDialog.dismiss();
        }
        textSettingDialog = builder.create();
        Window window = textSettingDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog uses the keyboard view's window token and the attached-dialog window type, so
        // it needs the keyboard view to be attached.
        lp.token = getKeyboardView().getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        lp.gravity = Gravity.BOTTOM;
        // With bottom gravity, y equals the container height, so the dialog sits on top of the
        // keyboard, moved up by d_42 more when an upper panel is visible.
        lp.y = keyboardContainer.getHeight();
        if (isPanelVisible()) {
            lp.y += DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_42);
        }
        window.setAttributes(lp);
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        removeMiniSettingView();

        imeState.languageType = LanguageHelper.getDefaultLanguageType();
        updateKeyboardType();
        textSettingDialog.show();
        ViewHelper.setupView(view);

        // The size candidates are scheduled through TaskRunner, then the container queue, then 100
        // ms, so they land after the dialog is shown.
        TaskRunner.getInstance().post(this::scheduleFontSizeCandidates);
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

    /**
     * English mode means the english keyboard is current and the translate view is in English
     * translate; every English-path branch in this class depends on it.
     */
    @Override
    public boolean isEnglishMode() {
        KeyboardSwitcher switcher = getKeyboardSwitcher();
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
            return getFloatingHelper().getCandidates().size();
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
        // Sends one PanelClickEvent with the clicked item as its "click" parameter.
        new EventTracker(BaseApp.context)
                .setEvent("PanelClickEvent")
                .addParam("click", name)
                .send();
    }

/**
 * Opens the translate panel: it closes GIF search, popups and other upper panels, binds the view
 * once, and sets a fresh translate helper.
 */
public void showTranslateCandidate() {
    if (GifSearchView.isSearchShowing()) {
        closeSearch(false);
    }
    dismissAllPanels();
    hideFontHelper(true, true);
    setQuickToolOpen(true, true, false, false);
    hideInputHelperViews(true);
    if (translateCandidateView != null && !translateCandidateView.isInitialized()) {
        bindQuickTextView();
    }
    if (translateCandidateView != null) {
        translateCandidateView.setListener(this);
        translateHelper = new com.lorrelix.ime.TranslateHelper(this);
        translateCandidateView.setVisibility(View.VISIBLE);
        translateCandidateView.setCursorVisible(true);
        KeyboardSizeConfig.INSTANCE.attach(topCandidate);
        if (topCandidate != null) {
            topCandidate.setVisibility(View.VISIBLE);
        }
        if (getCandidateView() != null && getCandidateView().getTransliterateIcon() != null) {
            getCandidateView().getTransliterateIcon().setChecked(true);
        }


        // The open flag is written before the state tracker records the panel, so closeTranslate
        // with checking will act on it.
        PrefsUtils.putBoolean(this, "IS_TRANSLATE_OPEN_V10", true);

        panelStateTracker.setOpenFeature("TranslateCandidateView");

        lastTranslateTime = System.currentTimeMillis();

        if (getCandidateView() != null && getCandidateView().getTransliterateIcon() != null) {
            LabelView icon = getCandidateView().getTransliterateIcon();
            // A checked icon in English translate resumes the transliterator; an unchecked icon
            // pauses it if one exists.
            if (icon.isChecked() && translateCandidateView.isEnTranslate()) {
                getFloatingHelper().onResume();
            } else if (!icon.isChecked()) {
                if (candidateController2 != null) {
                    candidateController2.onPause();
                }
            }

            // English translate opens reset the session time, count the open and send the keyboard
            // name, input mode and transliterate state.
            if (translateCandidateView.isEnTranslate()) {
                lastTranslateTime = System.currentTimeMillis();
                if (transliterateOpenCount == -1) {
                    transliterateOpenCount = PrefsCounter.getInt(this, "TRANSLITERATE_OPEN_TIME", 0);
                }
                transliterateOpenCount = transliterateOpenCount + 1;
                reportTransliterateState(-1, getKeyboardSwitcher().getCurrentKeyboard().getKeyboardName(),
                        imeState.getInputMode(), translateCandidateView.isEnTranslate(),
                        getKeyboardSwitcher().getCurrentKeyboard().isTransliterateEnabled());
            }

            updateTranslateType(translateCandidateView.isEnTranslate());
            syncKeyboardState(false);
            pendingTranslateRefresh = false;
            translateCandidateView.setTranslateActive(true);
        }

        if (miniSettingView != null) {
            if (miniSettingView.getVisibility() == View.VISIBLE) {
                miniSettingView.refreshIcons();
            }
        }
    }
}

   /**
    * Clears the transliterate text on the candidate bar when there is one.
    */
   @Override
   public void clearTransliterateInput() {
        if (getCandidateView() != null) {
            getCandidateView().clearTransliterate();
        }
    }

    @Override
    protected void onSwitchToEnglish() {
    }

    /**
     * Reports the expression board controller's showing state, false without a controller.
     */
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

    /**
     * Takes the enter, language and layout-switch keys before normal handling; true means the key
     * was consumed and its pressed state cleared.
     */
    @Override
    public boolean handleSpecialKey(KeyboardProvider.KeyboardKey key) {
        if (candidateController != null && key != null) {
            // 10: enter key
            if (key.codes[0] == 10) {
                candidateController.onEnter();
                key.pressed = false;
                return true;
            }

            // A language key opens the language popup at its position on screen, computed from the
            // standard keyboard view's location plus the key's x and y.
            if (key.isLanguageKey) {
                int[] location = new int[2];
                keyboardContainer.getStandardKeyboardView().getLocationOnScreen(location);
                key.pressed = false;
                showGlobalLangPopup(key.x + location[0], key.y + location[1], "longPress");
                return true;
            }

            // A layout-switch key commits the default candidate, flips the alternate layout flag
            // and reloads the same keyboard id so the other layout shows.
            if (key.isLayoutSwitchKey) {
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

    /**
     * Resizes every main and secondary keyboard to the new height, keeping each one's width scale,
     * then closes boards sized for the old height.
     */
    @Override
    public void onKeyboardHeightChanged(int currentHeight) {
        if (keyboardContainer == null) {
            return;
        }
        redrawKeyboard();
        SoftKeyboard2[] keyboards = getKeyboardSwitcher().getMainKeyboards();
        for (SoftKeyboard2 keyboard : keyboards) {
            if (keyboard != null) {
                keyboard.resize(currentHeight, keyboard.getWidthScale());
            }
        }
        keyboards = getKeyboardSwitcher().getSecondaryKeyboards();
        for (SoftKeyboard2 keyboard : keyboards) {
            if (keyboard != null) {
                keyboard.resize(currentHeight, keyboard.getWidthScale());
            }
        }
        resetKeyboardLayout();
        dismissQuickText();
        removeGifBoard();
        keyboardContainer.getStandardKeyboardView().requestLayout();
    }

    @Override
    public void onGifClick(Gif gif) {
        sendGif(gif, false);
    }

    /**
     * In English mode the transliterator moves to the next candidate, otherwise
     * candidateController.
     */
    public void moveCandidateNext() {
        if (isEnglishMode()) {
            getFloatingHelper().moveNext();
        } else {
            candidateController.moveNext();
        }
    }

    /**
     * 删除一个词
     */
    public void onSuggestionDeleted(int position, String word, int type) {
        // The delete overlay is removed before the word is deleted, and the counter key joins
        // "BadWordsCount" (type 1) or "IncorrectWordsCount" to the keyboard's language name.
        removeSuggestionDeleteLayout();
        candidateController.deleteSuggestion(position, type);
        String keyboard = LanguageHelper.getLanguageName(imeState.languageType);
        SuggestionDeleteReporter.report(word, keyboard, String.valueOf(type));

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
        return topCandidate != null && topCandidate.getVisibility() != View.GONE;
    }

    public void clearGifSearch() {
        ((GifSearchView) keyboardContainer.findViewById(R.id.search_root)).clearSearch();
    }

    /**
     * 切换默认的英法语言
     */
    public void setEnglishFrench(boolean sync) {
        EnFrManager.getInstance().setFrench(!EnFrManager.getInstance().isFrench());
        if (sync){
            EnFrManager.getInstance().saveFrench(EnFrManager.getInstance().isFrench());
        }
        imeState.languageType = EnFrManager.getInstance().isFrench() ? 15 : 2;
        ((BaseApp) BaseApp.context).refreshLanguage();
        getKeyboardSwitcher().clear();
        updateKeyboardType();
    }

    /**
     * Commits the number row text with the key sound and logs it under two event names.
     */
    @Override
    public void onNumberKeyPressed(String text) {
        SoundManager.getInstance().playKeySound(keyboardContainer);
        commitInputText(text);
        new EventTracker(this).event("NumberKey").param("package", getCurrentPackageName()).param("text", text).send();
        EventTracker eventTracker = new EventTracker(getApplication());
        eventTracker.setEvent("On_Number_Key").addParam("labelText", text).send();
    }

    /**
     * Type 0 (password) helpers are not shown in the keyboard's own app; every other type goes
     * through.
     */
    @Override
    protected void requestInputHelper(int type) {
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

    /**
     * Whether the current app package counts as supported, which guards several guides.
     */
    public boolean isCurrentAppSupported() {
        return isSupportedPackage(getCurrentPackageName());
    }

    /**
     * Clears the candidate controller's suggestions.
     */
    public void clearSuggestions() {
        candidateController.clear();
    }

    /**
     * Toggles game mode, shows the matching toast and refreshes the keyboard mode.
     */
    public void toggleGameMode() {
        FloatingKeyboardHelper.setGameMode(!FloatingKeyboardHelper.isGameMode());
        if (FloatingKeyboardHelper.isGameMode()) {
            ToastUtils.show(this, R.string.game_mode_active);
        } else {
            ToastUtils.show(this, R.string.game_mode_closed);
        }
        refreshKeyboardMode();
    }

    /**
     * Moves one candidate page down in whichever engine is active, the transliterator in English
     * mode or candidateController otherwise.
     */
    @Override
    public void onCandidatePageDown() {
        if (isEnglishMode()) {
            getFloatingHelper().pageDown();
        } else {
            candidateController.pageDown();
        }
    }

    /**
     * Same reset as the other two variants; errors are printed.
     */
    public void resetStandardKeyboard() {
        try {
            keyboardContainer.getStandardKeyboardView().reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses and shows an input helper type: 3 hides it and reopens the remembered panel, 4
     * reshows, 5 closes every upper panel, and others fill the helper list.
     */
    @Override
    protected void showInputHelper(int type, Emojicon emojicon) {
        if (GifSearchView.isSearchShowing()) {
            closeSearch(false);
        }

        if (inputHelperView == null || topCandidate == null) {
            return;
        }

        // A type that is turned off in settings becomes 3, and so does the password helper (0)
        // while the number row is on.
        if (!ImeSettings.getInstance().isInputHelperEnabled(type)) {
            type = 3;
        }

        if (type == 0
                && PrefsUtils.getBoolean(this, "IS_NUMBER_ROW", false)) {
            type = 3;
        }

        candidateMode = inputHelperType = type;

        InputTypeRecorder.setCurrentType(type);

        if (type == 3) {
            hideInputHelperViews(false);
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

        if (type == 4) {
            if (!inputHelperView.isInitialized()) {
                bindInputHelper();
            }
            topCandidate.setVisibility(View.VISIBLE);
            inputHelperView.setVisibility(View.VISIBLE);
            return;
        }

        if (type == 5) {
            setQuickToolOpen(true, false, false, false);
            closeTranslate(true, false);
            hideFontHelper(true, false);
            hideEmojiSearch(false, false);
            hideInputHelperViews(true);
            return;
        }
        // The emoji repeat helper (type 7) passes true as the quick tool's emoji flag, which skips
        // its layout reset.
        setQuickToolOpen(true, true, type == 7, false);
        hideFontHelper(true, true);
        closeTranslate(true, true);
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
            // Type 7 needs the emoji that opened it; it offers that emoji with ×3, ×5, ×10 and
            // ×20.
            String suggest = emojicon.getEmoji();
            suggestions = new String[]{suggest + "×3", suggest + "×5", suggest + "×10", suggest + "×20"};
        } else {
            suggestions = new String[]{};
        }

        // Type 6 data comes from the helper view's Instagram emoji source, binding the view first
        // if that source is missing.
        if (type == 6) {
            if (inputHelperView.getInstagramEmojiSource() == null) {
                bindInputHelper();
            }
            data.addAll(inputHelperView.getInstagramEmojiSource());
        } else {
            data.addAll(Arrays.asList(suggestions));
        }

        // The last used email suffix is moved to the front when it is in the list; a stored value
        // not in the list changes nothing.
        if (type == 1) {

            String lastMail = PrefsUtils.getString(BaseApp.context, "INPUT_HELPER_EMAIL", "");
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
        topCandidate.setVisibility(View.VISIBLE);
        inputHelperView.setData(data, type);
        inputHelperView.setVisibility(View.VISIBLE);
        inputHelperView.setListener(this);
        // topCandidate is set VISIBLE now and again on the next frame, so it shows even if a panel
        // closed in this pass hid it.
        topCandidate.post(this::showBottomView);
        KeyboardSizeConfig.INSTANCE.attach(topCandidate);

        panelStateTracker.setOpenFeature("InputHelperView");

    }

    /**
     * Rebuilds the current keyboard from its id, re-applies language and one-hand mode, and
     * restores a non-zero shift state afterwards so caps survive the reload.
     */
    public void reloadKeyboard() {
        if (getKeyboardSwitcher() != null) {
            String name = getKeyboardSwitcher().getCurrentKeyboardId();
            int option = getKeyboardSwitcher().getCurrentKeyboard().getShiftState();
            EditorInfo info = getCurrentInputEditorInfo();
            getKeyboardSwitcher().clear();
            getKeyboardSwitcher().load(info, name);
            removeMiniSettingView();
            applyLanguageType(imeState.languageType);
            applyOneHandMode(OneHandConfig.getInstance().getMode());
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

    /**
     * True unless the active network is missing or not connected; a SecurityException keeps the
     * default true.
     */
    public boolean isNetworkConnected() {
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
        // Routes a completion popup choice to the transliterator in English mode, otherwise to
        // candidateController, with source "from_popup".
        if (isEnglishMode()) {
            getFloatingHelper().selectSuggestion(text, position, "from_popup");
        } else {
            candidateController.selectSuggestion(text, position, "from_popup");
        }
    }

    /**
     * 更新自动纠错的状态
     * @param auto 是否开启
     */
    public void updateAutoCorrect(boolean auto) {
        // Resets the layout, passes the new auto-correct setting to the cursor helper and syncs
        // the extra row.
        resetKeyboardLayout();
        InputCursorHelper.getInstance().setAutoCorrect(auto);
        syncKeyboardState(false);
    }

    @Override
    public void onEmojiPanelClosed() {
        // When the emoji panel closes while the repeat-emoji helper (type 7) was last, the helper
        // is switched back to type 3.
        if (inputHelperType == 7) {
            requestInputHelper(3);
        }
    }

    /**
     * Refreshes the app language and rebuilds the keyboards for the current type.
     */
    @Override
    public void onPendingKeyboardChanged() {
        ((BaseApp) BaseApp.context).refreshLanguage();
        getKeyboardSwitcher().clear();
        updateKeyboardType();
    }

    public boolean isLayoutSelectShowing() {
        // True when a view tagged "LayoutSelect" is in the container.
        return keyboardContainer.findViewWithTag("LayoutSelect") != null;
    }

    /**
     * Debug only: re-runs onKeyboardSet for the current keyboard when this exact config object is
     * the current one; errors are ignored.
     */
    public void refreshKeyboardConfig(KeyboardConfig config) {
        if (!debugEnabled) {
            return;
        }

        if (getKeyboardConfig() != config) {
            return;
        }
        try {
            SoftKeyboard2 keyboard = getKeyboardSwitcher().getCurrentKeyboard();
            onKeyboardSet(keyboard, keyboard);
        } catch (Exception ignored) {
        }
    }

    /**
     * Empty text enables the action key; otherwise the enabled state is left as it was; the action
     * key is then redrawn either way.
     */
    public void updateKeyboardForText(String text) {
        if (getKeyboardView() == null) {
            return;
        }

        SoftKeyboard2 keyboard = (SoftKeyboard2) getKeyboardView().getKeyboard();
        if (keyboard == null) {
            return;
        }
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

    /**
     * Removes the Arabic swap view; a change switches languageType to 13 and rebuilds, otherwise
     * the current type is re-applied.
     */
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

            if (changed) {
                imeState.languageType = 13;
                onPendingKeyboardChanged();
            } else {
                resetLanguageState();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * True when the font helper view is visible with replacement turned on.
     */
    public boolean isFontHelperShowing() {
        return fontHelperView != null
                && fontHelperView.getVisibility() == View.VISIBLE
                && fontHelperView.isReplaceEnabled();
    }

    /**
     * Clears the helper search text and deactivates T9 before every commit.
     */
    @Override
    public void commitText(CharSequence text, int newCursorPosition) {
        clearInputHelperText();
        T9Manager.getInstance().setActive(false);
        super.commitText(text, newCursorPosition);
    }

    /**
     * Removes the calculator view when present, ignoring errors.
     */
    public void dismissCalculator() {
        if (keyboardContainer == null) {
            return;
        }
        try {
            CalculateView calRoot = (CalculateView) keyboardContainer.findViewById(R.id.cal_root);
            if (calRoot != null) {
                calRoot.setVisibility(View.GONE);
                keyboardContainer.removeView(calRoot);
            }
        } catch (Exception ignored) {

        }
    }

    public boolean isRepeatedInput() {
        return composeCount > 1;
    }

    /**
     * Font helper text replaces the composing text only while there is composing text and the
     * candidate controller is not busy.
     */
    public void commitFontHelperText(String text, boolean isFromFontHelper) {
        if (candidateController != null
                && candidateController.hasComposing()
                && !candidateController.isBusy()) {
            this.isFromFontHelper = isFromFontHelper;
            this.updateComposingText(text, 1);
        }
    }

    /**
     * Going floating saves the one-hand mode and width, turns one-hand off and reloads; going
     * docked restores them when either saved value is non-zero.
     */
    @Override
    public void onFloatingToggled(boolean fromClick) {
        super.onFloatingToggled(fromClick);
        refreshKeyboardMode();

        KeyboardSizeConfig.INSTANCE.refresh();
        if (FloatingKeyboardHelper.isFloating()) {
            FloatingKeyboardHelper.saveOneHandState(OneHandConfig.getInstance().getMode(),
                    OneHandConfig.getInstance().getWidth());
            OneHandConfig.getInstance().reset();
            reloadKeyboard();
        } else {
            int position = FloatingKeyboardHelper.getSavedWidth();
            int offsetX = FloatingKeyboardHelper.getSavedMode();
            if (position != 0 || offsetX != 0) {
                OneHandConfig.getInstance().restore(offsetX, position);
                reloadKeyboard();
            }
        }

        // Only user clicks are logged, under "on_package" or "off_package" depending on the new
        // state.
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
        // Quick text panel in the container, or null when none is open.
        return (QuickLayout) keyboardContainer.findViewById(R.id.quick_text_root);
    }

    /**
     * Opens the panel with the given tag; "InputHelperView" reopens the current helper (type 4),
     * and an unknown tag does nothing.
     */
    @Override
    public void onPanelSelected(String name) {
        if ("FontHelperView".equals(name)) {
            openFontHelper();
        } else if ("QuickToolContainer".equals(name)) {
            openQuickTool();
        } else if ("TranslateCandidateView".equals(name)) {
            showTranslateCandidate();
        } else if ("InputHelperView".equals(name)) {
            requestInputHelper(4);
        } else if ("EmojiCombineView".equals(name)) {
            showEmojiCombine();
        }
    }

    /**
     * Removes the cursor row when present; errors are printed.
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
     * Creates the transliterator on first use, so calling this always returns a non-null instance.
     */
    public Transliterator getFloatingHelper() {
        if (candidateController2 == null) {
            candidateController2 = new Transliterator(this, getApplicationContext());
        }
        return candidateController2;
    }

    /**
     * Turns a key press into touch feedback for the background manager, the skin effect view and
     * the LED controller; mini-keyboard presses are skipped.
     */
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
                    // The touch point is a percentage of the key: a key at x 100 and 80 px wide
                    // with point.x 50 gives x 140.
                    final Point point = bgManager.getTouchPercent();
                    if (point != null) {
                        // the point holds the touch position as a percentage of the key size
                        x = (int) (key.x + key.width * point.x / 100.0F);
                        y = (int) (key.y + key.height * point.y / 100.0F);
                    }
                    // The background manager gets the x offset by the keyboard view and layout,
                    // and y below the candidate bar.
                    bgManager.onKeyTouch(startX + x, getCandidateView().getHeight() + y);
                } else if (effectView != null
                        && effectView.isEnabled()
                        && contentView != null) {
                    View effectView = this.effectView.getView();
                    if (effectView != null) {
                        // The view effect and the GL effect exclude each other: the view is hidden
                        // while GL is active and shown again when it is not.
                        if (effectView.getVisibility() == View.VISIBLE
                                && GlEffectConfig.isGlActive()) {
                            effectView.setVisibility(View.GONE);
                        } else if (effectView.getVisibility() != View.VISIBLE
                                && !GlEffectConfig.isGlActive()) {
                            effectView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (!GlEffectConfig.isGlActive()) {
                        Point point = this.effectView.getTouchPercent();
                        if (point != null) {
                            x = (int) (key.x + key.width * point.x / 100.0F);
                            y = (int) (key.y + key.height * point.y / 100.0F);
                        }
                        int startX = location[0] + x;
                        int startY = location[1] + y;

                        // Some channels measure y from the bottom, so y is flipped against the
                        // content view height.
                        if (ChannelInfo.usesBottomOrigin()) {
                            startY = contentView.getHeight() - location[1] - y;
                        }
                        this.effectView.onKeyTouch(startX, startY, 0);
                    }
                }

                View scrollView = keyboardContainer.getLatinLayout().getScrollView();
                int promptBaseX = x;
                // With the side scroll view visible the LED x is shifted right by its width.
                if (scrollView != null && scrollView.getVisibility() == View.VISIBLE) {
                    promptBaseX += scrollView.getWidth();
                }
                LedController.instance.onTouch(promptBaseX, y + getCandidateView().getHeight());
            }
        }
    }

    /**
     * Commits the emoji to the field that has focus: font helper editing and the fallback use the
     * normal commit, while translate and emoji search input write straight to the current
     * connection.
     */
    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        String code = emojicon.getEmoji();
        if (fontHelperView != null && fontHelperView.canAnimating()
                && fontHelperView.isEditing()) {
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
        // A visible combine bar also collects the emoji.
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

    /**
     * Updates the key sound for this code and clears the pressing state.
     */
    @Override
    public void onKeyPress(int primaryCode, int x, int y) {
        KeySoundUtil.updateKeySound(primaryCode, keyboardContainer);
        KeyPressState.setPressing(false);
    }

    /**
     * Delete is passed on as usual; with the font helper shown and holding text, the helper also
     * removes a character.
     */
    @Override
    public void onKeyEventSent(int keyEventCode) {
        if (keyEventCode == KeyEvent.KEYCODE_DEL) {
            if (isFontHelperShown()
                    && !fontHelperView.isTextEmpty()) {
                super.onKeyEventSent(keyEventCode);
                fontHelperView.onDelete();
            } else {
                super.onKeyEventSent(keyEventCode);
            }
        } else {
            super.onKeyEventSent(keyEventCode);
        }
    }

    /**
     * Hides the combine bar only while it is active, resets it, reports the hide and returns the
     * candidate view to the current keyboard.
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

    /**
     * Clears shift and shift lock on every keyboard in shift state 1 or 2, then redraws all keys.
     */
    public void resetShiftState() {
        if (getKeyboardProvider() != null && getKeyboardView() != null) {
            for (SoftKeyboard2 keyboard : getKeyboardProvider().getKeyboards()) {
                if (keyboard != null) {
                    int shiftState = keyboard.getShiftState();
                    if (shiftState == 1 || shiftState == 2) {
                        keyboard.clearShift();
                        keyboard.setShiftLocked(false);
                    }
                }
            }
            getKeyboardView().invalidateAllKeys();
        }
    }

    /**
     * Switches back to the keyboard for imeState.currentType.
     */
    public void resetLanguageState() {
        switchKeyboard(imeState.currentType);
    }

    /**
     * A toolbar click closes the expression board.
     */
    @Override
    public void onToolbarClick(View v) {
        dismissExpressionBoard();
    }

    @Override
    public void onKeyReleased(int primaryCode) {
        KeyPressState.setPressing(false);
    }

    /**
     * With isCheckStatus it returns when IS_EMOJI_SEARCH_OPEN is already off; otherwise it hides
     * and clears the search, clears the flag and returns the candidate view to the current
     * keyboard.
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

    /**
     * Redraws the keys; the keyboard view must be a LatinKeyboardView for the cast to hold.
     */
    public void refreshLatinKeyboard() {
        if (getKeyboardView() != null) {
            ((LatinKeyboardView) getKeyboardView()).refreshKeys();
        }
    }

    /**
     * Closes every board, panel and popup; the window is asked to hide and KeyboardHiddenEvent
     * posted only when the call did not come from a window hide.
     */
    @Override
    public void onHideWindowInternal(boolean isFromWindowHidden) {
        if (GifSearchView.isSearchShowing()) {
            closeSearchAndRestore();
        }
        dismissQuickText();
        dismissExpressionBoard();
        dismissQuickToolContainer();
        removeNumberRow();
        dismissSettingsPopup();
        hideGifBoard();
        KeyboardGuideManager.getInstance(this).dismissVoiceGuide();
        dismissTopPanels();
        removeCursorRow();
        // hideWindow passes true, so this branch is skipped there and requestHideSelf does not run
        // again while the window is hiding.
        if (!isFromWindowHidden) {
            requestHideSelf(0);
            EventBus.getDefault().post(new KeyboardHiddenEvent());
        }
        dismissLanguagePopup(false);
        dismissCalculator();
    }

    /**
     * Closes the emoji search now and finishes candidate input on topCandidate's next frame.
     */
    public void closeInputPanels() {
        hideEmojiSearch(false, false);
        topCandidate.post(this::finishCandidateInput);
    }

    /**
     * Refreshes the mini settings items when that view is in the container.
     */
    public void refreshMiniSettings() {
        if (keyboardContainer == null) {
            return;
        }
        MiniSettingViews view = keyboardContainer.findViewById(R.id.mini_setting_view_root);
        if (view != null) {
            view.refreshItems();
        }
    }

    /**
     * Not used while floating; a pending request runs on the next frame and only with a container,
     * a candidate view and a live window token.
     */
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
                            // With candidates the bar is refreshed, without them it is only made
                            // visible; both paths clear popupPending.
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

    /**
     * In English mode the symbol key calls the transliterator's onWindowHidden; otherwise
     * candidateController handles it.
     */
    @Override
    public void onSymbolKey() {
        if (isEnglishMode()) {
            getFloatingHelper().onWindowHidden();
        } else {
            candidateController.handleSymbolKey();
        }
    }

    /**
     * Picks the field that receives text: emoji search, then GIF search, then the font helper
     * editor, then the translate panel; null without Arabic support or any such field.
     */
    @Override
    protected InputConnection resolveInputConnection() {
        if (!ArabicKeyboardHelper.supportsArabic()) return null;
        if (emojiSearchView != null && emojiSearchView.isInputFocused()) {
            return emojiSearchView.getKeyboardEditTextConnection();
        }

        if (GifSearchView.isSearchShowing()) {
            GifSearchView gifSearchView = keyboardContainer.findViewById(R.id.search_root);
            if (gifSearchView != null) {
                return gifSearchView.getKeyboardEditTextConnection();
            }
        }
        if (fontHelperView != null && fontHelperView.isEditing()) {
            return fontHelperView.getKeyboardEditTextConnection();
        }
        if (translateCandidateView != null) {
            // A translate panel in original-input mode writes into the host app's field instead of
            // its own.
            if (translateCandidateView.isOriginalInput())
                return getCurrentConnection();
            return translateCandidateView.getKeyboardEditTextConnection();
        }
        return null;
    }

    /**
     * Removes the EN/FR view; a change flips English/French and saves it, otherwise the current
     * language type is re-applied.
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

    /**
     * Adds the Arabic swap view sized to the latin keyboard layout height after removing the mini
     * settings.
     */
    public void addArView() {
        removeMiniSettingView();
        if (keyboardContainer == null) {
            return;
        }
        int mHeight = getLatinKeyboardLayout().getHeight();
        ArLayoutView ar = ArLayoutFactory.createArLayoutView(getApplicationContext(), keyboardContainer, mHeight);
        ar.bind(ar, this);
        keyboardContainer.addView(ar);
    }

    /**
     * Clears the cached keyboards and reloads them for the new type, then resets the candidates.
     */
    public void onKeyboardTypeChanged(int type) {
        ((BaseApp) BaseApp.context).clearKeyboardCache();
        getKeyboardProvider().reload();
        refreshKeyboard();
        if (candidateController != null) {
            candidateController.reset();
        }
    }

    /**
     * A drop over the delete overlay with a known type deletes that suggestion; the overlay is
     * removed in any case once it exists.
     */
    @Override
    public void onSuggestionTouch(float rawX, float rawY, boolean hasSuggestionDeleteViewShow) {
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

        // Docked two-handed keyboards subtract the left margin from x before the LED controller
        // sees it.
        if (!FloatingKeyboardHelper.isFloating() && !OneHandConfig.getInstance().isEnabled()) {
            rawX = rawX - KeyboardConfig2.INSTANCE.getLeftMargin();
        }
        LedController.instance.onTouch(rawX, rawY);
    }

    /**
     * Closes the font helper; with isCheckStatus it returns when IS_FONT_HELPER_OPEN is off, and
     * isTemporary tells the panel listener whether it may come back.
     */
    public void hideFontHelper(boolean isTemporary, boolean isCheckStatus) {
        if (isCheckStatus && !PrefsUtils.getBoolean(this, "IS_FONT_HELPER_OPEN", false)) {
            return;
        }
        if (topCandidate != null) {
            topCandidate.setVisibility(View.GONE);
        }
        if (fontHelperView != null) {
            fontHelperView.setVisibility(View.GONE);
            fontHelperView.clearInput();
            fontHelperView.resetState();
        }
        if (getCandidateView() != null && getCandidateView().getFontHelperView() != null) {
            getCandidateView().getFontHelperView().setHighlighted(false);
        }
        fontHelperShowing = false;
        PrefsUtils.putBoolean(this, "IS_FONT_HELPER_OPEN", false);
        emojiListener.onPanelClosed("FontHelperView", isTemporary);
        restoreMainKeyboard();
        if (miniSettingView != null && miniSettingView.getVisibility() == View.VISIBLE) {
            miniSettingView.refreshIcons();
        }
    }

    /**
     * Redraws, queues a rebuild for number or cursor row changes, clears the keyboard cache and
     * reloads; refreshKeyboard runs only when a current keyboard existed.
     */
    public void applyKeyboardChange(boolean isNumRowChanged, boolean isCursorRowChanged,
                                    boolean isCursorRowOpen, boolean changedKeyboard) {
        redrawKeyboard();
        KeyboardRebuilder.submit(new KeyboardRebuildTask(this, isNumRowChanged, isCursorRowChanged,
                isCursorRowOpen, true));

        ((BaseApp) BaseApp.context).clearKeyboardCache();
        getKeyboardProvider().reload();
        if (changedKeyboard) {
            refreshKeyboard();
        }
    }

    /**
     * Outside English mode a single punctuation or symbol candidate is typed as a key first and
     * then picked with an empty source; other text is picked "from_candidate".
     */
    @Override
    public void onCandidateClick(int index, String originText) {
        if (!isEnglishMode()) {
            reportCandidateSelected(index, originText);
            if (originText != null && originText.length() == 1
                    && (CursorManager.getInstance().isPunctuation(originText.codePointAt(0))
                    || CursorManager.getInstance().isSymbol(originText.codePointAt(0)))) {
                onKeyInput(originText.codePointAt(0), null, 0, new int[]{originText.codePointAt(0)}, false);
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
     * Shows the boom-text-not-available popup at the container's top and closes it on tap or after
     * 3000 ms; nothing shows without a live window token.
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
            // The local copy lets both closers act on this popup even if boomTextPopup is replaced
            // before they run.
            PopupWindow shownPopup = boomTextPopup;
            contentView.setOnClickListener(v -> dismiss(shownPopup));
            boomTextPopup.showAtLocation(keyboardContainer, Gravity.TOP | Gravity.LEFT, 0,
                    location[1]);
            keyboardContainer.postDelayed(() -> dismiss(shownPopup), 3000L);
        }
    }

    /**
     * Tapping the page already shown closes the quick text panel; the other page switches it and
     * the quick tool's tab.
     */
    public void setQuickTextPage(boolean isPaste) {
        if (keyboardContainer == null) {
            return;
        }
        QuickLayout quickText = keyboardContainer.findViewById(R.id.quick_text_root);
        if (quickText != null) {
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

    /**
     * Closes the language popup; when a language was picked it clears composing, takes the chosen
     * global keyboard's type and rebuilds the keyboards.
     */
    public void dismissLanguagePopup(boolean changed) {
        if (clipPopup != null && clipPopup.isShowing()) {
            clipPopup.dismiss();
            clipPopup = null;
            if (changed) {
                clearSuggestions();
                finishComposing();
                imeState.currentType = GlobalLangHelper.INSTANCE.getCurrentKeyboard().getType();
                ((BaseApp) BaseApp.context).clearKeyboardCache();
                getKeyboardProvider().reload();
                refreshKeyboard();
                resetSavedImeType();
            }
        }
    }

    /**
     * Closes the upper panels and quick tool, then adds one calculator sized below a visible
     * topCandidate; a calculator already present is kept.
     */
    public void showCalculator() {
        if (keyboardContainer == null) {
            return;
        }
        dismissTopPanels();
        dismissQuickToolContainer();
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

    /**
     * Switches the quick tool's page only while it is showing.
     */
    public void setQuickToolPage(boolean isPaste) {
        if (keyboardContainer == null) return;
        if (quickToolContainer != null && quickToolContainer.isShowing()) {
            quickToolContainer.selectPage(isPaste);
        }
    }

    /**
     * Moves the keyboard to shift state 1 or 0 only when it differs from the requested caps state.
     */
    public void setCapsState(boolean isCaps) {
        if (getKeyboardView() != null) {
            SoftKeyboard2 keyboard = (SoftKeyboard2) getKeyboardView().getKeyboard();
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

    /**
     * Logs the cursor statistic key if any, hides the window, then closes the panels without
     * requesting another hide.
     */
    @Override
    public void hideWindow() {
        final String name = CursorStatTracker.getInstance().getStatKey();
        if (!TextUtils.isEmpty(name)) {
            new EventTracker(this).event(name).param("package", getCurrentPackageName()).param("type", "" + imeState.currentType).send();
        }
        super.hideWindow();
        onHideWindowInternal(true);
    }

    @Override
    public void showFontHelperRed() {
        if (fontHelperView != null) {
            fontHelperView.setShowRed(true);
        }
    }

    @Override
    public void updateFontHelperText() {
        View view = fontHelperView;
        if (view != null && view.getVisibility() == View.VISIBLE) {
            String text = getCurrentText();
            fontHelperView.updateText(text);
        }
    }

    /**
     * Re-applies the skin only when SkinManager marks it changed or no skin is current; the flag
     * is cleared at the end only when everything succeeded.
     */
    protected void applySkin() {
        if (!SkinManager.skinChanged && SkinManager.getCurrentSkin() != null) {
            return;
        }
        // LED state and cached keyboards are cleared first so the keyboards rebuilt below use the
        // new skin.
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
            if (fontHelperView != null
                    && fontHelperView.canAnimating()) {
                fontHelperView.applySkin();
            }
            if (translateCandidateView != null && translateCandidateView.isShowing()) {
                translateCandidateView.applyTheme(this);
            }
            if (inputHelperView != null) {
                inputHelperView.applySkin(this);
            }
            inputState.attach(keyboardContainer.getAnimatorBackView(), false, null);
            if (effectView != null && effectView.needsSkinUpdate()) {
                loadSkinEffect();
            }
            KeyboardTheme.refresh();
            if (OneHandConfig.getInstance().isEnabled()) {
                updateHandShades();
            }
            // A background skin re-applies the language and night frame; otherwise only the
            // preview colors are reset.
            if (ViewHelper.usesBackgroundSkin()) {
                resetLanguageState();
                applyBackgroundSkin();
            } else {
                applyPreviewSkin(true);
            }
            if (contentView == null) {
                contentView = (ViewGroup) getWindow().getWindow().findViewById(android.R.id.content);
            }
            SystemBarHelper.apply(contentView);
            SkinManager.skinChanged = false;
        } catch (Exception e) {
            Logger.error(TAG, "applySkin: " + e.getMessage());
        }
    }

    /**
     * Closes the one-hand panel; a confirmed panel applies the pending mode and reloads, and the
     * pending mode is cleared in both cases.
     */
    public void dismissSettingsPopup() {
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
     * Adds the cursor row over the latin keyboard layout and closes mini settings.
     */
    public void addCursorRowView() {
        if (keyboardContainer != null && getLatinKeyboardLayout() != null) {
            CursorRowView cursor = CursorRowFactory.createCursorRow(this, getLatinKeyboardLayout());
            cursor.setMKeyboard(this);
            keyboardContainer.addView(cursor);
            removeMiniSettingView();
        }
    }

    /**
     * BaseApp.context is filled before super.onCreate so anything reading it during creation sees
     * a context.
     */
    @Override
    public void onCreate() {
        if (BaseApp.context == null) {
            BaseApp.context = getApplicationContext();
        }
        super.onCreate();
        // Registered here and unregistered in onDestroy; the @Subscribe handlers run only in
        // between.
        EventBus.getDefault().register(this);
        picController = new ExpressionBoardController();
        candidateController = new CandidateManager(this, getApplicationContext());
        emojiListener = new EmojiListener();
        emojiListener.setCallback(this);
        panelStateTracker = new PanelStateTracker();

        // Both guide flags start true until the user dismisses the guides.
        boomGuideShown = PrefsUtils.getBoolean(this, "IS_SHOW_BOOM_TEXT_GUIDE", true);
        fontHelperGuideShown = PrefsUtils.getBoolean(this, "IS_SHOW_FONT_HELPER_GUIDE", true);
        initPunctuationList();
        new EventTracker(this).setInterval(1000 * 60);

        enTransliterateEnabled = PrefsUtils.getBoolean(this, "IS_EN_TRANSLITERATE_ENABLE", false);

        // Out-of-range values become 200: a short animation time of 400 or 50 gives 200, while 150
        // is kept.
        cursorOffset = getResources().getInteger(android.R.integer.config_shortAnimTime);
        if (cursorOffset > 300 || cursorOffset < 100) {
            cursorOffset = 200;
        }

        gestureState = new GestureState(this);
        gestureState.setCallback(new GestureState.Callback() {
            @Override
            public void onGestureStart() {

                // Both gesture-start actions run only while debugEnabled is on: the quick-text
                // trigger needs the lock enabled in a mode other than 1, and a playing animation
                // is paused.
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
                // In mode 2 a tap is sent to the enabled lock.
                if (2 == puickLockManager.getMode()) {
                    if (puickLockManager.isEnabled()) {
                        puickLockManager.onLockTap(true);
                    }
                }
            }
        });

    }

    /**
     * Stops background animations before the parent handles the rotation and restarts them
     * afterwards, then rebuilds the keyboard for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        if (ArabicKeyboardHelper.supportsArabic()) {
            if (translateCandidateView != null) {
                translateCandidateView.dismissDialog();
            }
        }
        KeyboardSizeHelper.INSTANCE.loadDimens(this);
        // Cleared here; if onWindowShown sets it during super, the animation restart below is
        // skipped.
        keyboardVisible = false;
        // 如果屏幕要切换, 则应该移除动画
        if (newConfig.orientation != currentOrientation) {
            KeyboardViewContainerView keyboardViewContainerView = keyboardContainer;
            if (keyboardViewContainerView != null) {
                SVGAImageView animatorBackView = keyboardViewContainerView.getAnimatorBackView();
                if (animatorBackView != null) {
                    if (animatorBackView.getBackground() instanceof AnimatedSkinDrawable) {
                        AnimatedSkinDrawable animatedDrawable = (AnimatedSkinDrawable) animatorBackView.getBackground();
                        animatedDrawable.pauseAnimation();
                        animatorBackView.setBackground(null);
                    }

                    if (animatorBackView.isAnimating()) {
                        animatorBackView.stopAnimation();
                    }

                    animatorBackView.setImageDrawable(null);
                }
            }
        }
        super.onConfigurationChanged(newConfig);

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
                                animatorBackView.startAnimation();
                            }
                        }
                    }
                }
            }
        }

        if (newConfig.orientation != currentOrientation) {
            dismissFloatingViews();
            currentOrientation = newConfig.orientation;
            getKeyboardSwitcher().reset();
            try {
                // A mismatch between the delivered and the resource orientation is logged as their
                // sum, e.g. 2 and 1 give 3.
                if (getResources().getConfiguration().orientation != newConfig.orientation) {
                    int code = newConfig.orientation;
                    int trueCode = getResources().getConfiguration().orientation;
                    int zipCode = code + trueCode;
                    new EventTracker(this).setEvent("vov_error").addParam("orien_err", zipCode + "").send();
                }
            } catch (Exception ignore) {
            }
            // The keyboard name is read before restoring so the same keyboard comes back for the
            // new orientation.
            String oldCurrentKeyboard = getKeyboardSwitcher().getCurrentKeyboardName();
            getKeyboardSwitcher().restoreKeyboard(getCurrentInputEditorInfo(), oldCurrentKeyboard);

            dismissSettingsPopup();
            TranslateHelper.refresh(this);
            dismissLanguagePopup(false);
            if (ArabicKeyboardHelper.supportsArabic()) {
                if (translateCandidateView != null && translateCandidateView.isFrancoActive()) {
                    showTranslateCandidate();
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

            // The auto-correct dialog is rebuilt for the new orientation, and
            // HAS_SHOW_AUTO_CORRECT_COMMIT is set to 1 first.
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
                // Without a rotation, a width or height jump of more than 1.5 times rebuilds the
                // keyboard: width 400 dp to 700 dp gives 1.75.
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
     * Shows the extra row when the language can switch outside English mode; otherwise it tries to
     * close it, except during onKeyboardSet (isFromKeyboardSet true).
     */
    public void syncKeyboardState(boolean isFromKeyboardSet) {
        boolean needShowOnePhany = isLanguageSwitchable() && !isEnglishMode();
        if (getKeyboardView() == null) {
            return;
        }
        SoftKeyboard2 currentKeyboard = (SoftKeyboard2) getKeyboardView().getKeyboard();
        // Fixed layouts are never changed, and a null keyboard exits before the flags are read.
        if (currentKeyboard == null || currentKeyboard.getKeyboardConfig().isFixedLayout()) {
            return;
        }
        boolean singlePhanyOn = currentKeyboard != null && currentKeyboard.isExtraRowShown();
        if (currentKeyboard != null) {
            if (needShowOnePhany && !singlePhanyOn) {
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

    /**
     * Dismisses the candidate holder and drops it.
     */
    @Override
    public void dismissCandidateHolder() {
        if (candidateHolder != null) {
            candidateHolder.dismiss();
            candidateHolder = null;
        }
    }

    /**
     * False without a candidate controller.
     */
    @Override
    protected boolean hasCandidates() {
        if (candidateController != null) {
            return candidateController.hasCandidates();
        }
        return false;
    }

    /**
     * Starts a suggestion delete drag with a new overlay over the input root, sized to the space
     * above the keyboard for the current orientation.
     */
    @Override
    public void onSuggestionScrollStart(ScrollInfo startScrollInfo) {
        if (inputRootView == null) {
            return;
        }
        removeSuggestRoot();
        suggestionDeleteLayout = (SuggestionDeleteLayout) LayoutInflater.from(this).inflate(R.layout.suggestion_delete_layout, null);
        suggestionDeleteLayout.setup(inputRootView.getHeight() - getContainerHeight(), currentOrientation);
        suggestionDeleteLayout.startScroll(startScrollInfo);
        inputRootView.addView(suggestionDeleteLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Hides the helper and topCandidate and reports the close to the panel listener, as temporary
     * or not.
     */
    public void hideInputHelperViews(boolean isTemporary) {
        if (inputHelperView != null) {
            inputHelperView.setVisibility(View.GONE);
        }
        if (topCandidate != null) {
            topCandidate.setVisibility(View.GONE);
        }
        emojiListener.closePanel("InputHelperView", isTemporary);
    }

    /**
     * Side padding for each upper panel; the GIF search and emoji search also get the bottom
     * padding while shown.
     */
    public void applyKeyboardPadding(int paddingLeft, int paddingRight, int paddingBottom) {
        if (quickToolContainer != null) {
            quickToolContainer.setPadding(paddingLeft, 0, paddingRight, 0);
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
        if (GifSearchView.isSearchShowing()) {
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

    /**
     * Shows the cursor popup over the standard keyboard at its window position, sized to the main
     * keyboard view, and closes mini settings; errors are logged.
     */
    public void showFloatingKeyboard() {
        if (keyboardContainer == null || getMainKeyboardView() == null) {
            return;
        }

        cursorPopupWindow = new CursorPopupWindow(this, this, getMainKeyboardView().getWidth(), getMainKeyboardView().getHeight());
        try {
            int[] loc = new int[2];
            keyboardContainer.getStandardKeyboardView().getLocationInWindow(loc);
            cursorPopupWindow.showAtLocation(keyboardContainer, Gravity.LEFT | Gravity.TOP, loc[0], loc[1]);
            removeMiniSettingView();
        } catch (Exception e) {
            Logger.debug(TAG, e.getMessage());
        }

    }

    /**
     * Removes the Kazakh row when present, ignoring errors.
     */
    public void removeKzRow() {
        try {
            if (keyboardContainer == null) {
                return;
            }
            KzRowView kzRowView = keyboardContainer.findViewById(R.id.kz_row_root);
            if (kzRowView != null) {
                kzRowView.setVisibility(View.GONE);
                keyboardContainer.removeView(kzRowView);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Removes the Kazakh row guide when present, ignoring errors.
     */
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

    /**
     * Commas are stripped from the combo's emoji string before committing, so "a,b" commits "ab".
     */
    @Override
    public void onComboClick(ComboInfo comboInfo, int position) {
        String realEmoji = comboInfo.emoji.replaceAll(",", "");
        super.onTextChanged(realEmoji, 1);
    }

    @Override
    protected boolean isEmojiSearchShown() {
        // Emoji search counts as shown when its view exists and reports itself open.
        return emojiSearchView != null && emojiSearchView.isOpen();
    }

    public void onKeyboardIdle() {

    }

    /**
     * Closes GIF search and the other upper panels as temporary, initializes the combine bar once,
     * shows it and marks the expression board selected.
     */
    public void showEmojiCombine() {
        if (keyboardContainer == null) {
            return;
        }

        // 如果搜索面板开着，先关闭
        if (GifSearchView.isSearchShowing()) {
            closeSearch(false);
        }
        closeTranslate(true, true);
        hideInputHelperViews(true);
        hideFontHelper(true, true);
        setQuickToolOpen(true, true, true, false);

        if (emojiCombineLayout != null && !emojiCombineLayout.isInitialized()) {
            emojiCombineLayout.init(this);
        }

        if (emojiCombineLayout == null) {
            return;
        }
        emojiCombineLayout.setVisibility(View.VISIBLE);
        if (topCandidate != null) {
            topCandidate.setVisibility(View.VISIBLE);
        }
        stopAnimatorBack();

        InputCursorHelper.getInstance().setPanelShowing(true);
        // The synthetic selection clears calculator candidates while the combine bar is up.
        resetSelection();

        emojiCombineActive = true;
        emojiListener.openPanel("EmojiCombineView");

        if (picController != null) {
            picController.setBoardSelected(true);
        }
    }

    /**
     * Logs emoji candidate use when applicable, then commits the emoji, resets the category and
     * adds it to recents; failures in either step are ignored.
     */
    @Override
    public void onEmojiSelected(int index, Emojicon emojicon) {
        try {
            if (candidateController.isEmojiCandidate()) {
                Analytics.getInstance(this).logEmojiCandidate(candidateController.getComposingText(), emojicon.getEmoji(),
                        candidateController.getCandidatePosition(), getAppPackage());
            }
        } catch (Exception ignore) {
        }
        try {
            candidateController.clearCandidates();
            commitExpression(emojicon.getEmoji());
            candidateController.setCategory(0, false);
            SoundManager.getInstance().playKeySound(keyboardContainer);
            EmojiconRecentsManager.getInstance(BaseApp.context).addRecentFromCandidate(emojicon);
        } catch (Exception e) {
        }
    }

    /**
     * Ignored while the combine bar is visible or translate or the font helper is the current
     * panel; otherwise it opens the repeat-emoji helper (type 7).
     */
    @Override
    public void onOpenEmojiPanel(Emojicon emojicon) {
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
        showInputHelper(7, emojicon);
    }

    /**
     * One-hand buttons: left sets mode 20, right mode 10 and either full button 0; each reloads
     * the keyboard and clears the composing bubble.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftNav:
                SoundManager.getInstance().playKeySound(keyboardContainer);
                refreshCandidateBar();
                OneHandConfig.getInstance().setMode(20);
                reloadKeyboard();
                showComposingText(null);
                new EventTracker(BaseApp.context).setEvent("oneHand").addParam("click", "left").send();
                break;
            case R.id.rightNav:
                SoundManager.getInstance().playKeySound(keyboardContainer);
                refreshCandidateBar();
                OneHandConfig.getInstance().setMode(10);
                reloadKeyboard();
                showComposingText(null);
                new EventTracker(BaseApp.context).setEvent("oneHand").addParam("click", "right").send();
                break;
            case R.id.leftFull:
            case R.id.rightFull:
                SoundManager.getInstance().playKeySound(keyboardContainer);
                refreshCandidateBar();
                OneHandConfig.getInstance().setMode(0);
                reloadKeyboard();
                showComposingText(null);
                new EventTracker(BaseApp.context).setEvent("oneHand").addParam("click", "full").send();
                break;
        }
    }

    /**
     * Saves the new clip, sets the clipboard forbid state to 2 while the input view shows or 1
     * otherwise, offers the paste bar and, with tap-to-translate on, translates it.
     */
    @Subscribe
    public void onClipChangeEvent(ClipChangeEvent event) {
        PasteUtilKt.savePaste(event.getText());
        if (isInputViewShown()) {
            ClipboardUtil.getInstance().setForbidState(2);
        } else {
            ClipboardUtil.getInstance().setForbidState(1);
        }
        checkClipboardPaste();
        if (PrefsUtils.getBoolean(this, "IS_TAP_TRANSLATE_ENABLE", false)) {
            translateEvent(event);
        } else {
            TranslateHelper.dismiss();
        }
    }

    /**
     * Closes boom text mode and then the font helper when boom text is open; errors are ignored.
     */
    @Subscribe
    public void onCloseBoomTextEvent(CloseBoomTextEvent event) {
        if (event != null) {
            try {
                if (fontHelperView != null && fontHelperView.isBoomTextOpen()) {
                    fontHelperView.closeBoomText();
                    hideFontHelper(false, true);
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Places the composing bubble just above the candidate bar in mode 40: candidate top 1500,
     * bubble height 60 and a visible 100 px panel give top 1340.
     */
    public void updateCandidateContainerPosition() {
        if (imeState.imeType != 40 || frameLayout == null) {
            return;
        }
        int[] loc = new int[2];
        getCandidateView().getLocationInWindow(loc);
        int top = loc[1] - frameLayout.getMeasuredHeight();
        if (topCandidate != null && topCandidate.getVisibility() == View.VISIBLE) {
            top = top - topCandidate.getHeight();
        }
        int left = loc[0];
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams();
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.width = frameLayout.getMeasuredWidth();
        // While floating the bubble is no wider than the keyboard container.
        if (FloatingKeyboardHelper.isFloating() && layoutParams.width > keyboardContainer.getWidth()) {
            layoutParams.width = keyboardContainer.getWidth();
        }
        layoutParams.height = frameLayout.getMeasuredHeight();
        frameLayout.setLayoutParams(layoutParams);
    }

    /**
     * Same reset as the other variants; errors are ignored silently.
     */
    public void resetStandardKeyboard3() {
        try {
            keyboardContainer.getStandardKeyboardView().reset();
        } catch (Exception e) {
        }
    }

    /**
     * Saves which of the font helper and quick tool were visible so onRestoreFontHelperEvent can
     * bring them back.
     */
    @Override
    public void saveVisibilityState() {
        if (fontHelperView != null) {
            floatingShown = fontHelperView.getVisibility() == View.VISIBLE;
            fontHelperWasEnabled = fontHelperView.isFontEnabled();
        }
        if (quickToolContainer != null) {
            isPendingUpdate = quickToolContainer.getVisibility() == View.VISIBLE;
        }
    }

    /**
     * Closes GIF search and the other upper panels, initializes emoji search once, then shows and
     * focuses it and sets IS_EMOJI_SEARCH_OPEN.
     */
    public void showEmojiSearch() {
        if (keyboardContainer == null) {
            return;
        }
        if (GifSearchView.isSearchShowing()) {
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

        if (topCandidate != null) {
            topCandidate.setVisibility(View.VISIBLE);
        }
        stopAnimatorBack();

        InputCursorHelper.getInstance().setPanelShowing(true);
        resetSelection();

        PrefsUtils.putBoolean(this, "IS_EMOJI_SEARCH_OPEN", true);
        new EventTracker(BaseApp.context).setEvent("EmojiSearch").addParam("action", "open").send();
    }

    /**
     * Adds the EN/FR view sized to the main keyboard view after closing mini settings.
     */
    public void showEnFrPanel() {
        removeMiniSettingView();
        if (keyboardContainer == null) {
            return;
        }
        int standardH = getMainKeyboardView().getHeight();
        EnFrView enFrView = EnFrViewFactory.createEnFrView(getApplicationContext(), keyboardContainer, standardH);
        enFrView.bind(enFrView, this);
        keyboardContainer.addView(enFrView);
    }

    /**
     * Clicks the candidate bar language label for the code: "ar" the second label, "en" and
     * "franco" the first with French off, "fr" the first with French on, anything else the global
     * label.
     */
    public void switchCandidateLanguage(String code) {
        final CustomCandidateView candidateView = getCandidateView();
        if (candidateView == null) {
            return;
        }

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
        // A null bundle is replaced with an empty one before the parent handles the command.
        if (data == null) {
            super.onAppPrivateCommand(action, new Bundle());
        } else {
            super.onAppPrivateCommand(action, data);
        }
    }

    @Subscribe
    public void onChangeImeEvent(SettingsEvent settingsEvent) {
        if (settingsEvent != null) {
            // Takes the imeType from the settings event.
            imeState.imeType = settingsEvent.imeType;
        }
    }

    /**
     * Applies a keyboard settings change: ime types 15 and 2 follow the French setting, and row or
     * layout changes rebuild through applyKeyboardChange while anything else only refreshes the
     * language.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeKeyboardEvent(KeyboardChangeEvent keyboardChangeEvent) {
        if (keyboardChangeEvent == null) {
            return;
        }
        if (keyboardChangeEvent.imeType != -1) {
            imeState.imeType = keyboardChangeEvent.imeType;
            getCandidateView().refresh();
        }
        if (imeState != null) {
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

        // After a language change, a global keyboard type for the current IME falls back to the
        // Arabic IME code.
        if (keyboardChangeEvent.languageChanged && GlobalLangHelper.INSTANCE.isCurrentKeyboardType(imeState.imeType)) {
            imeState.imeType = ArabicKeyboardHelper.getArabicImeCode();
        }
        if (keyboardChangeEvent.numRowChanged || keyboardChangeEvent.cursorRowChanged || keyboardChangeEvent.layoutChanged) {
            KeyboardSwitcher switcher = getKeyboardSwitcher();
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
        super.updateComposingText("", 1);
    }

    /**
     * Sets up the new input view: skin for dark or light mode, a fresh composing bubble, the
     * effect view in the content view, and a closed candidate popup.
     */
    @Override
    public View onCreateInputView() {
        View view = super.onCreateInputView();
        keyboardContainer.setVideoManager(inputState);
        if (ViewHelper.isDarkMode()) {
            loadSkin(true);
        } else {
            loadSkin(false);
        }
        // A skin made current elsewhere (the skin screens, the font settings) redraws this keyboard.
        SkinManager.skinUpdateListener = () -> loadSkin(true);
        frameLayout = null;
        composingTextView = null;
        contentView = (ViewGroup) getWindow().getWindow().findViewById(android.R.id.content);
        // The old effect view is destroyed before a new one is created so only one is attached.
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

    /**
     * Unregisters from EventBus and clears the static skin listener before super so no event
     * reaches a destroyed service.
     */
    @Override
    public void onDestroy() {
        RxUtils.clear();
        EventBus.getDefault().unregister(this);
        SkinManager.skinUpdateListener = null;
        if (gestureState != null) {
            gestureState.release();
        }
        HandWriteConfig.INSTANCE.release(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEmojiSearchClick(EmojiSearchEvent event) {
        // Opens or closes the emoji search as the event says; closing checks the saved flag first.
        if (event.isOpen()) {
            showEmojiSearch();
        } else {
            hideEmojiSearch(false, true);
        }
    }

    /**
     * Never fullscreen while floating or when the editor forbids fullscreen or extract UI;
     * otherwise fullscreen only in landscape.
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

    /**
     * Stores the board selection to apply and asks for a clipboard check at the next input start;
     * empty text leaves the old pendingText.
     */
    @Subscribe
    public void onExpressMkrEvent(ExpressMkrEvent event) {
        if (event != null) {
            pendingPaste = true;
            if (!TextUtils.isEmpty(event.text)) {
                pendingText = event.text;
            }
            pendingIndex = event.index;

        }
    }

    /**
     * Resets the candidate controller and composing state and the layout after input ends.
     */
    @Override
    public void onFinishInput() {
        super.onFinishInput();
        candidateController.onFinishInput();
        candidateController.resetState(0, false);
        showComposingText(null);
        this.resetComposing();
        resetKeyboardLayout();
    }

    /**
     * The transliterator is told first in English mode; the composing reset runs before the
     * parent's handling and the layout reset after it.
     */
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

    /**
     * Frees memory: stops background animation and LEDs and releases the standard keyboard view's
     * memory.
     */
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
     * The back key closes, in order, the cursor popup, the font helper guide, the boom text guide,
     * then the panel on top of the container; true means it was used here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        try {
            if (cursorPopupWindow != null && cursorPopupWindow.isShowing()) {
                removeMiniSettingView();
                dismissTipPopup();
                restoreInputMode(imeState.mode);
                return true;
            }
            if (fontHelperPopup != null && fontHelperPopup.isShowing()) {
                fontHelperPopup.dismiss();
                fontHelperGuideShown = false;
                PrefsUtils.putBoolean(BaseApp.context, "IS_SHOW_FONT_HELPER_GUIDE", false);
                return true;
            }
            if (boomTextPopup != null && boomTextPopup.isShowing()) {
                boomTextPopup.dismiss();
                boomGuideShown = false;
                PrefsUtils.putBoolean(BaseApp.context, "IS_SHOW_BOOM_TEXT_GUIDE", false);
                return true;
            }
            // An open GIF search is closed for any key, and the key then continues through the
            // checks below.
            if (GifSearchView.isSearchShowing()) {
                closeSearchAndRestore();
            }
            if (event != null && keyCode == KeyEvent.KEYCODE_BACK) {
                if (keyboardContainer != null) {
                    int count = keyboardContainer.getChildCount();
                    View view = keyboardContainer.getChildAt(count - 1);
                    // the night overlay sits on top, so look at the view below it
                    if (view.getId() == R.id.nightFrame) {
                        if (count > 1) {
                            if (onViewClicked2(keyboardContainer.getChildAt(count - 2))) {
                                restoreInputMode(imeState.mode);
                                return true;
                            } else {
                                return super.onKeyDown(keyCode, event);
                            }
                        }
                    } else {
                        if (onViewClicked2(view)) {
                            restoreInputMode(imeState.mode);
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

    /**
     * After the parent handles the key, a back key also posts BackKeyEvent.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean b = super.onKeyUp(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.getDefault().post(new BackKeyEvent());
        }
        return b;
    }

    /**
     * Tracks a saved subscription purchase once by clearing LAST_BUY_SUBS, then reloads the task
     * list and, on success, the account info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrderChange(OrderChangeEvent event) {
        String subs = PrefsUtils.getString(BaseApp.context, "LAST_BUY_SUBS", "");
        if (!TextUtils.isEmpty(subs)) {
            GiftAnalytics.INSTANCE.trackVipPurchaseMonthSuccess(subs);
            PrefsUtils.putString(BaseApp.context, "LAST_BUY_SUBS", "");
        }
        TaskAccountUtil.getInstance().getTaskListRequest(new TaskAccountUtil.TaskCallBack() {
            @Override
            public void onRequestOk(@Nullable Object data) {
                TaskAccountUtil.getInstance().getAccountInfoRequest(null);
            }

            @Override
            public void onRequestFail(String msg) {
            }
        });
    }

    /**
     * After resources load, calculator candidates are cleared unless the font helper is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResourceLoadEnd(ResourceLoadEvent event) {
        if (!isFontHelperShowing()) {
            resetSelection();
        }
    }

    /**
     * Restores the panel saved by saveVisibilityState: a visible font helper is reopened with its
     * inner panel state; otherwise the quick tool is reopened or the font helper closed.
     */
    @Subscribe
    public void onRestoreFontHelperEvent(RestoreFontHelperEvent event) {
        if (event == null) {
            return;
        }
        try {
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

    /**
     * Starts input in the candidate controller and, in English mode, in the transliterator, then
     * clears the composing bubble.
     */
    @Override
    public void onStartInput(EditorInfo attribute, boolean restarting) {
        super.onStartInput(attribute, restarting);
        candidateController.onStartInput(attribute, restarting);
        if (isEnglishMode()) {
            getFloatingHelper().onStartInput(attribute, restarting);
        }
        new EventTracker(this).event("InputStart").param("package", attribute.packageName).send();
        showComposingText(null);
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        // Cached skin backgrounds are cleared before super so the new input view reads them fresh.
        SkinManager.cachedKeyBackground = null;
        SkinManager.cachedCandidateBackground = null;
        SkinManager.cachedToolbarBackground = null;
        FloatingKeyboardHelper.onStartInputView(contentView, info);
        DeviceUtils.INSTANCE.detectSamsung();
        super.onStartInputView(info, restarting);
        candidateController.onStartInputView(info, restarting);
        if (isEnglishMode()) {
            getFloatingHelper().onStartInputView(info, restarting);
        }
        refreshKeyboardState();
        initInputState();
        FontManager.getInstance().apply(this, getKeyboardView(), imeState.mode);
        // Old candidates are kept while a board holds the cursor; otherwise they are cleared.
        if (!isCandidateLocked()) {
            candidateController.clearCandidates();
        }
        syncKeyboardState(false);
        // A clipboard check asked for by ExpressMkrEvent runs once, after the view is laid out.
        if (keyboardContainer != null && pendingPaste) {
            pendingPaste = false;
            keyboardContainer.post(() -> checkClipboardPaste());
        }
        removeSuggestRoot();
        FeedInfoUtils.getInstance().onStartInputView(info);
    }

    /**
     * Ignores a callback with an unmoved, collapsed selection and no composing span; otherwise
     * syncs the extra row and checks for a calculator expression.
     */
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
     * When the host field takes focus back, any open GIF search, quick tool or translate panel
     * closes and the candidates are reset.
     */
    @Override
    public void onViewClicked(boolean focusChanged) {
        super.onViewClicked(focusChanged);
        if (KeyboardEditText.getIsFocus() && GifSearchView.isSearchShowing()) {
            closeSearch(true);
            candidateController.resetMode(0, false);
            candidateController.refresh();
            resetSelection();
        }
        if (KeyboardEditText.getIsFocus() && quickToolContainer != null && quickToolContainer.isShowing()) {
            quickToolContainer.hide();
            candidateController.resetMode(0, false);
            candidateController.refresh();
            resetSelection();
        }
        // The translate panel closes only with translate settings on and the font helper not
        // shown.
        if (TranslateSettings.isEnabled() && translateCandidateView != null && KeyboardEditText.getIsFocus()
                && !isFontHelperShown()) {
            translateCandidateView.close();
            candidateController.resetMode(0, false);
            candidateController.refresh();
            resetSelection();
        }
    }

    /**
     * Pauses effects and LEDs, counts the hide, re-arms the one-time show setup, closes guides,
     * popups and translate and emoji search, and schedules cleanup.
     */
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
        // The count stops at 20.
        if (composeCount < 20) {
            composeCount = composeCount + 1;
        }
        enabled = true;
        KeyboardGuideManager.getInstance(this).dismissTranslateGuide();
        KeyboardGuideManager.getInstance(this).dismissJoinKeyGuide();
        KeyboardGuideManager.getInstance(this).dismissSwitchKeyGuide();
        KeyboardGuideManager.getInstance(this).dismissRateGuide();
        KeyboardGuideManager.getInstance(this).dismissEditorGuide();
        KeyboardGuideManager.getInstance(this).dismissFontGuide();
        dismissAllPanels();
        ExoticDictManager.getInstance().save();
        stopAnimatorBack();
        hideExtraViews();
        closeTranslate(false, false);
        TranslateManager.getInstance();
        TranslateManager.clearCache();
        hideEmojiSearch(false, false);
        ApiManager.getInstance().onWindowHidden();
        new EventTracker(this).trackWindowHidden(this);
        if (keyboardContainer != null) {
            // The layout cleanup runs 100 ms after hiding.
            keyboardContainer.postDelayed(() -> onInputCleanup(), 100L);
            // run at a random moment within the next minute
            long delay = (long) (Math.random() * 60000.0);
            keyboardContainer.postDelayed(() -> checkDailyUpdate(), delay);
        }
        if (floatingHelper != null) {
            floatingHelper.onWindowHidden();
        }
        EventBus.getDefault().post(new KeyboardCloseEvent());
        if (getKeyboardSwitcher() != null) {
            SoftKeyboard2 keyboard = getKeyboardSwitcher().getCurrentKeyboard();
            if (keyboard != null) {
                // The current keyboard is reset to no shift and key previews are turned off.
                resetOldKeyboard(keyboard);
            }
        }
        resetComposing();
    }

    /**
     * Sets the toast window token, resets the candidate bar and, once per show after a hide,
     * starts guides, effects, background animation and the clipboard check.
     */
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
            updateGifTypes();
            // The one-time work waits for the first pre-draw, when sizes are known; the listener
            // removes itself so it runs once.
            keyboardContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                private void updateBackground() {
                    View bkgView = keyboardContainer.getBkgView();

                    // The background manager gets the offset computed from the background view
                    // size; otherwise a keyboard-following effect view is moved.
                    if (BackgroundManager.INSTANCE.isActive()) {
                        Point point = ChannelInfo.computeOffset(bkgView.getWidth(), bkgView.getHeight(),
                                bkgView.getHeight());
                        BackgroundManager.INSTANCE.setOffset(point.x, point.y);
                    } else if (effectView != null && effectView.followsKeyboard()) {
                        View view = effectView.getView();
                        if (view != null) {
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
                            // The effect goes to the keyboard view's x plus the offset, with y
                            // raised by the space below the background: content height minus the
                            // view's top minus the background height.
                            int androidBugHeight = contentView.getHeight();
                            Point point = ChannelInfo.computeOffset(bkgView.getWidth(), androidBugHeight,
                                    bkgView.getHeight());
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
                    keyboardContainer.getViewTreeObserver().removeOnPreDrawListener(this);

                    // With no current keyboard only the listener removal happens.
                    SoftKeyboard2 keyboard = getKeyboardSwitcher().getCurrentKeyboard();
                    if (keyboard == null) {
                        return true;
                    }
                    keyboardContainer.postDelayed(() -> updateBackground(),
                            cursorOffset);
                    GuideShownState.getInstance().showGuide(LorrelixSoftKeyboard.this);
                    if (candidateView != null && isCurrentAppSupported()) {
                        KeyboardGuideManager.getInstance(BaseApp.context)
                                .showTranslateGuide(candidateView);
                    }
                    Keyboard.Key key = keyboard.getSpecialKey();
                    if (key != null && keyboardContainer != null && isCurrentAppSupported()) {
                        KeyboardGuideManager.getInstance(BaseApp.context)
                                .showJoinKeyGuide(keyboardContainer, key);
                    }

                    KeyboardConfig config = getKeyboardConfig();
                    boolean isCustCandidateConfig = "com.lorrelix.softkeyboard.sa".equals(getCurrentPackageName());

                    if (!isCustCandidateConfig && keyboardContainer != null
                            && isCurrentAppSupported() && !config.isCompactLayout()) {
                        KeyboardGuideManager.getInstance(BaseApp.context)
                                .showSwitchKeyGuide(keyboardContainer, LorrelixSoftKeyboard.this,
                                        getDefaultKeyboardProvider());
                    }

                    // The rate guide needs more than four window hides and a layout that is
                    // neither compact nor handwriting.
                    if (composeCount > 4 && keyboardContainer != null
                            && !config.isCompactLayout() && !config.isHandwriteLayout()) {
                        KeyboardGuideManager.getInstance(BaseApp.context).showRateGuide(keyboardContainer);
                    }

                    if (keyboardContainer != null && EditorInfoHelper.shouldShowGuide(getCurrentInputEditorInfo())) {
                        KeyboardGuideManager.getInstance(BaseApp.context)
                                .showEditorGuide(keyboardContainer, getKeyboardSwitcher().getCurrentKeyboard());
                    }

                    applyOneHandMode(OneHandConfig.getInstance().getMode());
                    return true;
                }
            });
            try {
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
                if (translateCandidateView != null && translateCandidateView.isOpen()) {
                    TranslateManager.getInstance().reportShown(true, kbd);
                }
            } catch (Exception ignore) {
            }
            // The show count is loaded from preferences once and then incremented per show.
            if (lastCursorPosition == -1) {
                lastCursorPosition = PreferenceHelper.getInt(this, "WINDOWN_SHOW_TIME", 0);
            }
            lastCursorPosition = lastCursorPosition + 1;
            trackOrientation(getResources().getConfiguration());
            if (keyboardContainer != null) {
                // The area-type handler is registered 300 ms after showing.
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
            EventBus.getDefault().post(new KeyboardCloseEvent(true));
        }
        new EventTracker(this).trackWindowShown(this);
    }

    @Override
    public void onLabelClick(LabelView label) {
    }

    /**
     * Clears shift on the keyboard being left and turns off key previews.
     */
    public void resetOldKeyboard(SoftKeyboard2 oldKeyboard) {
        oldKeyboard.setShiftState(0);
        if (getKeyboardView() != null) {
            getKeyboardView().setPreviewEnabled(false);
        }
    }

    /**
     * Closes mini views, the expression board and the combine bar, and the calculator, then
     * restores the candidate bar and the IME type.
     */
    public void resetKeyboardLayout() {
        if (keyboardContainer == null) {
            return;
        }
        dismissTipPopup();
        removeMiniSettingView();
        removeNightAdjustView();
        attachEmojiCombine();
        restoreCandidateBar();
        applyImeType(imeState.imeType);
        InputCursorHelper.getInstance().setCursorMode(false);
        removeLayoutSelect();
        removeEnFrView(false);
        dismissArabicSwap(false);
        dismissCalculator();
    }

    /**
     * Closes GIF search and the other upper panels as temporary, initializes the font helper once,
     * shows it and sets IS_FONT_HELPER_OPEN.
     */
    public void openFontHelper() {
        if (GifSearchView.isSearchShowing()) {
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
        if (topCandidate != null) topCandidate.setVisibility(View.VISIBLE);
        fontHelperView.show();
        if (anchorView != null) {
            anchorView.setVisibility(View.VISIBLE);
        }
        if (fontHelperView != null) {
            fontHelperView.refresh();
        }
        translateFlag = true;
        PrefsUtils.putBoolean(this, "IS_FONT_HELPER_OPEN", true);
        if (getCandidateView() != null && getCandidateView().getFontHelperView() != null) {
            getCandidateView().getFontHelperView().setChecked(true);
        }

        // Transliterate view when the helper is active, otherwise its default view.
        if (isFontHelperShown()) {
            fontHelperView.showTransliterate();
        } else {
            fontHelperView.showDefault();
        }
        if (getKeyboardSwitcher() != null) {
            updateFontForKeyboard(getKeyboardSwitcher().getCurrentKeyboardId());
        }

        emojiListener.onViewShown("FontHelperView");
        // The session start is set so reportFontHelperUsage can bucket its length.
        fontHelperOpenedAt = System.currentTimeMillis();
        if (miniSettingView != null && miniSettingView.getVisibility() == View.VISIBLE) {
            miniSettingView.refreshIcons();
        }
    }

    /**
     * A key with suffix text hands its text to the candidate controller, then shows the suffix as
     * composing text and commits it.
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

    /**
     * Candidates are never blocked here.
     */
    @Override
    protected boolean shouldBlockCandidates() {
        return false;
    }

    /**
     * Same as resetKeyboardLayout without the combine bar and calculator steps.
     */
    public void resetKeyboardLayoutBasic() {
        if (keyboardContainer == null) {
            return;
        }
        dismissTipPopup();
        removeMiniSettingView();
        removeNightAdjustView();
        restoreCandidateBar();
        applyImeType(imeState.imeType);
        InputCursorHelper.getInstance().setCursorMode(false);
        removeLayoutSelect();
        removeEnFrView(false);
        dismissArabicSwap(false);
    }

    @Override
    public boolean isFontHelperShown() {
        // True when the font helper view exists and is active.
        return fontHelperView != null && fontHelperView.isActive();
    }

    /**
     * Replaces any open language popup with a new one at the given window position and logs how it
     * was opened.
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

    /**
     * Runs when a keyboard becomes current: informs the controllers and guides, syncs translate
     * and font state, and loads the engine with the keyboard's key chars and slide data.
     */
    @Override
    public void onKeyboardSet(@NonNull SoftKeyboard2 keyboard, @Nullable SoftKeyboard2 oldKeyboard) {
        super.onKeyboardSet(keyboard, oldKeyboard);
        if (isEnglishMode()) {
            getFloatingHelper().commitTopCandidate();
        }
        // A different keyboard id means the old keyboard is left; the same id skips that call.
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
        if (imeState != null) {
            candidateState = imeState.imeType;
        }
        KeyboardConfig keyboardConfig = keyboard.getConfig();
        GlobalLangDownload.INSTANCE.check(keyboardConfig);
        // Symbol-only keyboards report -10 and number-only -1; the others report the IME index, or
        // -1 in English mode, and sync the extra row.
        if (keyboardConfig.isSymbolOnly() || keyboardConfig.isNumberOnly()) {
            if (imeState != null) {
                notifyKeyboardChanged(keyboardConfig.isSymbolOnly() ? -10 : -1, keyboard.getKeyboardId(),
                        imeState.getImeIndex(), isEnglishMode(), keyboard.getLayoutName());
            }
        } else {
            if (imeState != null) {
                if (isEnglishMode()) {
                    notifyKeyboardChanged(-1, keyboard.getKeyboardId(), imeState.getImeIndex(), true,
                            keyboard.getLayoutName());
                } else {
                    notifyKeyboardChanged(imeState.getImeIndex(), keyboard.getKeyboardId(),
                            imeState.getImeIndex(), false, keyboard.getLayoutName());
                }
            }
            syncKeyboardState(true);
        }
        if (ArabicKeyboardHelper.supportsArabic()) {
            if (!isEnglishMode()) {
                if (translateCandidateView != null && translateCandidateView.isSubmitVisible()) {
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
        // Engine type 2 registers each lowercase key's key text, also uppercased for the capital
        // code; latin9 uses CharCaseUtils for the uppercase form.
        if (keyboard.getEngineType() == 2) {
            for (KeyboardProvider.KeyboardKey key : keyboard.getKeys()) {
                // 支持多语言键盘的 key_text 字段传多个字符，然后输入的时候既有大写也有小写
                if (CharCaseUtils.isLowerCaseLetter(key.codes[0])) {
                    engineFlags.setKeyChars((short) key.codes[0], key.keyText.toCharArray());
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
        // With slide input on, the keys' chars or strings, codes and coordinates go to the engine,
        // followed by the nearby key pairs.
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
        // Saves the current IME type, or the Arabic code when there is no IME state.
        if (imeState != null) {
            PrefsUtils.putInt("SELECTED_IME", imeState.imeType);
        } else {
            PrefsUtils.putInt("SELECTED_IME", ArabicKeyboardHelper.getArabicImeCode());
        }

        // The keys are applied before the layout so the layout is set up with the final key data.
        EngineFlags.getInstance(this).applyKeys();
        EngineFlags.getInstance(this).applyLayout();
    }

    /**
     * Hides the night frame, resets the layout and sets the key preview colors from the skin; the
     * background is replaced only when there already is one.
     */
    public void applyPreviewSkin(boolean needApplySkin) {
        if (nightFrame == null) {
            return;
        }
        nightFrame.setVisibility(View.GONE);
        resetKeyboardLayout();
        if (getKeyboardView() == null) {
            return;
        }
        if (needApplySkin && getKeyboardView().getPreviewTextBackground() != null) {
            getKeyboardView().setPreviewTextBackground(
                    SkinManager.getDrawable(this, "bkg_preview.png", R.drawable.keyboard_key_feedback));

        }
        getKeyboardView().setPreviewTextColor(SkinManager.getColor("color_preview_text", -10971404));
    }

    /**
     * Saves and clears an open one-hand position before showing the panel, which sits above the
     * anchor view's height; errors are ignored.
     */
    public void showOrientationPanel() {
        int height = 0;
        boolean openState = OneHandConfig.getInstance().isOpen();
        if (openState) {
            OneHandConfig.savePosition(OneHandConfig.getInstance().getPosition());
            OneHandConfig.getInstance().setImeOneHandPosition(0);
            reloadKeyboard();
        }
        applyImeType(imeState.imeType);
        try {
            if (anchorView != null && anchorView.getVisibility() != View.GONE) {
                height = anchorView.getHeight();
            }
            orientationPanel = new KeyboardViewHolder(LorrelixSoftKeyboard.this, keyboardContainer, height, getResources().getConfiguration().orientation);
            orientationPanel.show();
        } catch (Exception e) {
        }
    }

    /**
     * With the font helper shown, the character is also passed to it after the normal send.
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

    /**
     * Converts the screen y to input root coordinates: y 2000 on a 2400 px screen with a 1200 px
     * root gives 800.
     */
    @Override
    public void positionSuggestionDelete(int x, int y, boolean isIcon) {
        if (inputRootView == null) {
            return;
        }
        if (isIcon) {
            return;
        }
        View deleteRootView = inputRootView.findViewById(R.id.suggest_root);
        if (deleteRootView != null) {
            SuggestionDeleteLayout layout = (SuggestionDeleteLayout) deleteRootView;
            int bottomOffset = y - getResources().getDisplayMetrics().heightPixels;
            layout.showAt(x, bottomOffset + inputRootView.getHeight());
        }

    }

    /**
     * Finishes composing when a candidate controller exists.
     */
    public void finishComposing() {
        if (candidateController != null) {

            candidateController.finishComposing();
        }
    }

    /**
     * Removes the number row when present; errors are printed.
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

    /**
     * With IS_EMOJI_COMBINE_OPEN on, the combine bar follows the font helper and the board: it
     * hides for an active helper or a closed board and shows otherwise.
     */
    @Override
    public void onKeyboardRefresh() {

        if (PrefsUtils.getBoolean("IS_EMOJI_COMBINE_OPEN", false))
            if (fontHelperView != null && fontHelperView.isInitialized()) {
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

    /**
     * Drops the auto-correct dialog reference.
     */
    public void clearDialog() {
        this.dialog = null;
    }

    /**
     * Shows or hides the latin key in the "latin" keyboard and reloads the keys.
     */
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

    /**
     * Code -10086 is ignored, as is any key while input is blocked or the engine failed to start.
     */
    @Override
    public void onKeyInput(final int primaryCode, final KeyboardProvider.KeyboardKey key, int multiTapIndex, int[] nearByKeyCodes, boolean fromUI) {
        if (primaryCode == -10086) {
            return;
        }

        removeSuggestionDeleteLayout();

        if (InputAccessState.isBlocked()) {
            return;
        }

        if (Engine.initResult != 0) {
            return;
        }
        // In English mode with no search field focused, the transliterator takes the key unless
        // the font helper is shown.
        if (isEnglishMode() && !isSearchInputActive()) {
            if (isFontHelperShown()) {
                candidateController.onKey(primaryCode, key, multiTapIndex, nearByKeyCodes, fromUI);
                // The first such key also shows a toast and stores IS_EN_TRANSLITERATE_ENABLE so
                // the toast appears once.
                if (!enTransliterateEnabled) {
                    ToastUtils.show(BaseApp.context, R.string.transliterate_not_enable);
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
        updateShiftAfterKey(primaryCode);

        // Any paste bar is removed after a key; failures are ignored.
        try {
            removePastedView();
        } catch (Exception e) {
        }
    }

    /**
     * Closes the expression board.
     */
    public void dismissExpressionBoard() {
        if (picController != null) {
            picController.dismiss();
        }
    }

    /**
     * Adds the Kazakh row sized to the input root height, then closes mini settings.
     */
    public void addKzRow() {
        if (keyboardContainer == null) {
            return;
        }
        int height = getInputRootView().getHeight();
        KzRowView view = KzRowViewFactory.createKzRowView(getApplicationContext(), keyboardContainer, height);
        view.bind(view, this);
        keyboardContainer.addView(view);
        removeMiniSettingView();
    }

    /** The emoji page's combine button was tapped: the combine bar opens or closes with it. */
    @Override
    public void playSound() {
        toggleEmojiCombine();
    }

    /**
     * Toggles the combine bar by its visibility; opening also shows the hints, and closing resets
     * its contents.
     */
    @Override
    public void toggleEmojiCombine() {
        if (emojiCombineLayout != null) {
            if (emojiCombineLayout.getVisibility() != View.VISIBLE) {
                showEmojiCombine();
                showEmojiCombineHint();
            } else {
                hideEmojiCombine(false, false);
                emojiCombineLayout.reset();
            }
        }
    }

    /**
     * True only with Arabic support and a visible translate submit button.
     */
    @Override
    protected boolean hasTranslateCandidates() {
        if (ArabicKeyboardHelper.supportsArabic() && translateCandidateView != null && translateCandidateView.isSubmitVisible()) {
            return true;
        }
        return false;
    }

    /**
     * Redraws every key of the current keyboard view.
     */
    public void redrawKeyboard() {
        KeyboardView keyboardView = getKeyboardView();
        if (keyboardView != null) {
            keyboardView.invalidateAllKeys();
        }
    }

    /**
     * Removes the board from the container, hides a visible combine bar as temporary, and reverts
     * the repeat-emoji helper (type 7) to type 3.
     */
    public void attachEmojiCombine() {
        if (picController == null) {
            return;
        }
        picController.removeBoard(keyboardContainer);
        if (emojiCombineLayout != null && emojiCombineLayout.getVisibility() == View.VISIBLE) {
            hideEmojiCombine(true, false);
        }
        if (candidateMode == 7) {
            requestInputHelper(3);
        }
    }

    /**
     * Hides the keyboard.
     */
    public void dismissKeyboard() {
        hideKeyboard();
    }

    /**
     * Removes the layout picker by its tag.
     */
    public void removeLayoutSelect() {
        if (keyboardContainer != null) {
            View layoutSelectRoot = keyboardContainer.findViewWithTag("LayoutSelect");
            keyboardContainer.removeView(layoutSelectRoot);
        }
    }

    /**
     * Resets search state and suggestions when input restarts; in English mode the transliterator
     * commits its top candidate.
     */
    @Override
    public void onInputRestart() {
        if (getKeyboardView() == null) {
            return;
        }
        if (candidateController.isSearching()) {
            candidateController.setSearchSource("from_first");
            candidateController.setSearchText("");
        }

        candidateController.clearSuggestions();
        candidateController.updateSuggestions(0, false);
        if (isEnglishMode()) {
            getFloatingHelper().commitTopCandidate();
        }
    }

    /**
     * Ignored while the input view is hidden; with the font helper shown the text is copied into
     * it unless it came from the helper.
     */
    @Override
    public void updateComposingText(CharSequence text, int newCursorPosition) {
        if (!isInputViewShown()) {
            return;
        }
        if (isFontHelperShown()) {
            super.updateComposingText(text, newCursorPosition);
            if (!isFromFontHelper) {
                fontHelperView.setComposingText(text.toString());
            }
            isFromFontHelper = false;
        } else {
            super.updateComposingText(text, newCursorPosition);
        }
    }

    /**
     * Commits text and refreshes the suggestions, the usual commit path for panels.
     */
    public void commitExpression(String text) {
        onTextChanged(text, 1);
        candidateController.refreshSuggestions(0, false);
    }

    /**
     * Dismisses the quick tool and removes the quick text panel.
     */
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

    /**
     * Adds one night adjust view sized to the input root height; an existing one is kept.
     */
    public void addNightAdjustView() {
        if (keyboardContainer == null) {
            return;
        }
        NightAdjustView view = null;
        NightAdjustView nightAdjustView = (NightAdjustView) keyboardContainer.findViewById(R.id.night_adjust_root_view);
        if (null == nightAdjustView) {
            int curScreenHeight = getInputRootView().getHeight();
            view = NightAdjustViewFactory.createNightAdjustView(getApplicationContext(), keyboardContainer, curScreenHeight);
            view.bind(view, this);
        }
        if (view != null) {
            removeMiniSettingView();
            keyboardContainer.addView(view, keyboardContainer.getChildCount());
        }
    }

    /**
     * In one batch edit, deletes as many characters before the cursor as the expression has and
     * commits the chosen text, so "2+3" becomes "5"; index 0 is logged as "result".
     */
    @Override
    public void onCalculatorResult(int index, String text, String express) {
        InputConnection ic = getCurrentInputConnection();
        if (ic == null) {
            return;
        }
        ic.beginBatchEdit();
        // replace the typed expression with the chosen text
        deleteSurrounding(express.length(), 0);
        commitExpression(text);
        ic.endBatchEdit();
        String from = index == 0 ? "result" : "expression";
        new EventTracker(getApplicationContext())
                .event("On_Calculator_Key")
                .param("Suggestion", from)
                .report();
    }

    /**
     * Sends the GIF through the shared image send helper.
     */
    public void sendGif(Gif gif, boolean isFromGifBoard) {
        ImageSendKt.sendGif(gif, this, isFromGifBoard);
    }

    /**
     * Closes the quick tool with the given flags.
     */
    public void refreshStatus(boolean isTemporary, boolean isCheckStatus) {
        setQuickToolOpen(isTemporary, isCheckStatus, false, false);
    }

    /**
     * Sets the night frame to black with the night alpha, hiding it at "00", and tints the preview
     * background; errors go to Crashlytics.
     */
    public void applyBackgroundSkin() {
        if (nightFrame == null) {
            return;
        }
        try {
            String alpha = ViewHelper.toAlphaHex(ViewHelper.getNightAlpha());
            nightFrame.setBackgroundColor(Color.parseColor("#" + alpha + "000000"));
            if ("00".equals(alpha)) {
                nightFrame.setVisibility(View.GONE);
            } else {
                nightFrame.setVisibility(View.VISIBLE);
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

    /**
     * Static helper for tryShowPopup's runnable: whether candidateController has candidates.
     */
    private static boolean shouldShowSuggestionPopup(LorrelixSoftKeyboard keyboard) {
        return keyboard.candidateController.hasCandidates();
    }

    /**
     * Clears the pending flag and refreshes the candidates.
     */
    private static void showSuggestionPopup(LorrelixSoftKeyboard keyboard) {
        keyboard.popupPending = false;
        keyboard.refreshCandidateBar();
    }

    /**
     * Clears the pending flag and only makes the candidate bar visible.
     */
    private static void showDefaultPopup(LorrelixSoftKeyboard keyboard) {
        keyboard.popupPending = false;
        keyboard.restoreCandidateBar();
    }

    /** The translate panel's submit button. */
    public void onTranslateSubmit() {
        // Logs the submit.
        TranslateManager.getInstance().reportEvent("Submit");
    }

    /** An arithmetic expression before the cursor: its result, then the whole sum, as candidates. */
    private void fillCandidateList(CustomCandidateView view, CandidateItemUtil.CandidateItem item) {
        // Result first, then the expression with "=" and the result.
        ArrayList<CandidateLabel> list = new ArrayList<>();
        list.add(new CandidateLabel(item.getResult(), false));
        list.add(new CandidateLabel(item.getText() + "=" + item.getResult(), false));
        view.setCandidates(list, false);
    }

    /** The expand key of the candidate bar: the candidates show in the popup once the window can take it. */
    private void showCandidatePopup() {
        // The request waits in popupPending until tryShowPopup finds a usable window.
        popupPending = true;
        tryShowPopup();
    }

    /**
     * Copies topCandidate's height to the GIF search view.
     */
    private void updateGifSearchLayout() {
        View search = keyboardContainer.findViewById(R.id.search_root);
        if (search != null) {
            search.getLayoutParams().height = topCandidate.getLayoutParams().height;
            search.requestLayout();
        }
    }

    /**
     * True when the translate view exists and is showing.
     */
    private boolean isTranslateActive() {
        return translateCandidateView != null && translateCandidateView.isShowing();
    }

    /** A search or translate field above the keyboard takes the typed keys. */
    private boolean isSearchInputActive() {
        return emojiSearchView != null && emojiSearchView.isInputFocused()
                || translateCandidateView != null && translateCandidateView.isInputFocused();
    }

    private boolean isBoomTextShowing() {
        return boomTextPopup != null && boomTextPopup.isShowing();
    }

    /** While a board holds the cursor (GIF board, search), the candidates it shows stay. */
    private boolean isCandidateLocked() {
        // The cursor helper's active flag, set by the GIF board and cleared when it closes.
        return InputCursorHelper.getInstance().isActive();
    }

    /**
     * Resets the font helper session start.
     */
    private void onFontHelperOpened() {
        fontHelperOpenedAt = System.currentTimeMillis();
    }

    /**
     * Logs the transliterate state with its keyboard, mode and flags.
     */
    private void reportTransliterateState(int index, String keyboard, int mode, boolean enTranslate, boolean enabled) {
        new EventTracker(BaseApp.context).event("TransliterateEvent").put("index", index).put("keyboard", keyboard)
                .put("mode", mode).put("en_translate", enTranslate).put("enabled", enabled).report();
    }

    /**
     * Closes the popup only when it is non-null and showing; the reference is not cleared.
     */
    private static void dismiss(PopupWindow popup) {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    private void dismissTipPopup() {
        dismiss(tipPopup);
    }

    private void dismissQuickToolPopup() {
        dismiss(quickToolPopup);
    }

    private void dismissFontHelperPopup() {
        dismiss(fontHelperPopup);
    }

    /** A rotation drops whatever floats over the keyboard. */
    private void dismissFloatingViews() {
        dismissCursorPopup();
        dismissCandidateHolder();
        dismissAllPanels();
    }

    /** The panels of the upper area close for now; their saved open state stays. */
    private void dismissTopPanels() {
        setQuickToolOpen(true, false, false, false);
        closeTranslate(true, false);
        hideFontHelper(true, false);
        hideEmojiSearch(false, false);
    }

    /**
     * Dismisses the quick tool container when it exists.
     */
    private void dismissQuickToolContainer() {
        if (quickToolContainer != null) {
            quickToolContainer.dismiss();
        }
    }

    /**
     * Clears suggestions and the candidate popup.
     */
    private void clearCandidatesAndPopup() {
        clearSuggestions();
        dismissAndResetCandidatePopup();
    }

    /**
     * Empties the bubble text while the view stays in place.
     */
    private void hideComposingView() {
        if (composingTextView != null) {
            composingTextView.setText("");
        }
    }

    /**
     * Removes the paste bar, the delete overlay and the candidate holder.
     */
    private void hideExtraViews() {
        removePastedView();
        removeSuggestionDeleteLayout();
        dismissCandidateHolder();
    }

    /**
     * Refreshes candidateController when it exists.
     */
    private void refreshCandidateBar() {
        if (candidateController != null) {
            candidateController.refresh();
        }
    }

    /**
     * Makes the candidate bar visible again, for example after the paste bar hid it.
     */
    private void restoreCandidateBar() {
        if (getCandidateView() != null) {
            getCandidateView().setVisibility(View.VISIBLE);
        }
    }
}
