/*
 * Shows one-time onboarding hints on the soft keyboard. There are two kinds: bubble dialogs
 * anchored at a key or a candidate-bar view, and full overlays inflated into a keyboard container.
 * Each show method first runs a chain of gates: the forbidden flag, GuideShownState, the floating
 * keyboard, other bubbles already showing, an overlay already in the container (hasBlockingGuide),
 * and a persisted seen flag read through PrefsUtils. Bubbles close on tap or after a delay posted
 * on the container, and closing writes the flag so the guide does not return. The refresh methods
 * close bubbles without writing the flag. Some guides hand on to others: mini settings leads to
 * voice, suggestion to predict, and join key waits for the translate flag.
 */
package com.lorrelix.softkeyboard;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.speech.SpeechRecognizer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.AppUtils2;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.slide.SlideSettingActivity;
import com.lorrelix.ime.view.KeyboardViewContainerView;
import com.lorrelix.keyboard.KeyboardProvider;
import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.keyboard.floating.FloatingKeyboardHelper;
import com.lorrelix.keyboard.slide.SlideManager;
import com.lorrelix.pic.expression.ExpressionBoards;
import com.lorrelix.setting.EnginePredictActivity;
import com.lorrelix.setting.OnResultListener;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.view.GuideShownState;
import com.lorrelix.sound.SoundManager;
import com.lorrelix.view.bubbledialog.BubbleDialog;
import com.lorrelix.view.bubbledialog.BubbleLayout;
import com.lorrelix.view.candidate.CustomCandidateView;

public class KeyboardGuideManager {
    public static final String SETTINGS_TARGET = "settings";
    public static final String BLANKS_TARGET = "blanks";
    /**
     * Process-wide instance: the Context from the first getInstance call is kept, and the
     * arguments of later calls are ignored.
     */
    private static KeyboardGuideManager instance;
    /**
     * Every show method returns at once while this is true; dismiss and refresh methods ignore it.
     */
    private boolean forbidden = false;
    /**
     * A bubble field is null when its guide is closed through this class. A field can also hold a
     * dialog that no longer shows, so every check pairs the null test with isShowing().
     */
    private BubbleDialog voiceGuide, doubleSpaceGuide, joinKeyGuide, enterLongPressGuide, miniSettingGuide, translateGuide;
    private BubbleDialog switchKeyGuide, rateGuide, editorGuide;
    /**
     * Kept so refreshSlideGuide can remove the slide overlay later. The ok and go handlers remove
     * the view but leave this reference set, which is why the refresh checks getParent first.
     */
    private ViewGroup slideGuideLayout;
    /**
     * Used for strings, the PrefsUtils flags, the bubble dialogs and starting activities.
     */
    private Context context;

    private KeyboardGuideManager(Context context) {
        this.context = context;
    }

    public static KeyboardGuideManager getInstance(Context context) {
        // Created on the first call only; no later call replaces it.
        if (instance == null) {
            instance = new KeyboardGuideManager(context);
        }
        return instance;
    }

    public static void prepareExpressionBoards(Context context, ExpressionBoards expressionBoard) {
    }

    /**
     * 外部接口用来控制禁止弹出层引导
     */
    public void setForbiddenGuide(boolean forbidden) {
        // Only stops new guides from opening; a guide already on screen stays until it is tapped,
        // times out or is dismissed.
        this.forbidden = forbidden;
    }

    /**
     * 展示长按空格键语音输入引导
     */
    public void showVoiceGuide(final KeyboardViewContainerView container, KeyboardProvider.Key space) {
        if (forbidden) {
            return;
        }
        // No guide in this class opens unless GuideShownState reports true.
        if (!GuideShownState.getInstance().isGuideShown()) {
            return;
        }
        // The enter and double-space bubbles sit at the same row of keys, so the voice bubble
        // waits until they are gone.
        if (enterLongPressGuide != null && enterLongPressGuide.isShowing()) {
            return;
        }
        if (doubleSpaceGuide != null && doubleSpaceGuide.isShowing()) {
            return;
        }
        if (FloatingKeyboardHelper.isFloatingShown()) {
            return;
        }
        if (space == null || container == null) {
            return;
        }
        // IME_VOICE_GUIDE defaults to false, so the guide can show on first run; the tap, timeout
        // and dismissVoiceGuide paths set it to true.
        boolean shown = PrefsUtils.getBoolean(context, "IME_VOICE_GUIDE", false);
        if (shown) {
            return;
        }
        if (voiceGuide != null && voiceGuide.isShowing()) {
            return;
        }
        // An overlay such as the slide, suggestion, quick-tool or predict layout is already
        // covering the keyboard.
        if (hasBlockingGuide(container)) {
            return;
        }
        // The text and the delay follow from voice support. With a recognizer, the voice hint and
        // the double-space line are joined by a newline and stay up 5000 ms. Without one, only the
        // double-space line shows, for 3000 ms.
        boolean voiceAvailable = SpeechRecognizer.isRecognitionAvailable(context);
        String text;
        if (voiceAvailable) {
            //仅当设备支持语音输入才提示长按空格键
            text = context.getString(R.string.blank_guide_text) + "\n" + context.getString(R.string.enter_double_space_text);
        } else {
            text = context.getString(R.string.enter_double_space_text);
        }
        voiceGuide = new BubbleDialog(context).setText(text).setLook(BubbleLayout.Look.TOP);
        voiceGuide.setOnClickListener(v -> onVoiceGuideTapped(v));
        // Anchored at the key passed in, measured against the container's standard keyboard view.
        voiceGuide.showAtKey(space, container.getStandardKeyboardView());
        // The timeout re-checks voiceGuide and isShowing, so it does nothing if the bubble was
        // already tapped, dismissed or refreshed away.
        container.postDelayed(() -> onVoiceGuideTimeout(), voiceAvailable ? 5000L : 3000L);
    }

    private void onVoiceGuideTapped(View v) {
        // The field is read directly, because this listener belongs to the bubble it stores.
        voiceGuide.dismiss();
        voiceGuide = null;
        PrefsUtils.putBoolean(context, "IME_VOICE_GUIDE", true);
    }

    private void onVoiceGuideTimeout() {
        if (voiceGuide != null && voiceGuide.isShowing()) {
            voiceGuide.dismiss();
            voiceGuide = null;
            PrefsUtils.putBoolean(context, "IME_VOICE_GUIDE", true);
        }
    }

    /**
     * The GUIDE_DOUBLE_SPACE flag this guide writes is not read anywhere in this class, so the
     * caller decides when to call it. It yields to every other key or candidate-bar bubble and to
     * overlays.
     */
    public void showDoubleSpaceGuide(final KeyboardViewContainerView container, KeyboardProvider.Key space) {
        if (forbidden) {
            return;
        }
        if (!GuideShownState.getInstance().isGuideShown()) {
            return;
        }
        if (voiceGuide != null && voiceGuide.isShowing()) {
            return;
        }
        if (miniSettingGuide != null && miniSettingGuide.isShowing()) {
            return;
        }
        if (translateGuide != null && translateGuide.isShowing()) {
            return;
        }
        if (joinKeyGuide != null && joinKeyGuide.isShowing()) {
            return;
        }
        if (enterLongPressGuide != null && enterLongPressGuide.isShowing()) {
            return;
        }
        if (FloatingKeyboardHelper.isFloatingShown()) {
            return;
        }
        if (doubleSpaceGuide != null && doubleSpaceGuide.isShowing()) {
            return;
        }
        if (hasBlockingGuide(container)) {
            return;
        }
        // Stays up 3000 ms unless tapped; both paths write GUIDE_DOUBLE_SPACE.
        doubleSpaceGuide = new BubbleDialog(context).setText(context.getString(R.string.enter_double_space_text)).setLook(BubbleLayout.Look.TOP);
        doubleSpaceGuide.setOnClickListener(v -> onDoubleSpaceGuideTapped(v));
        doubleSpaceGuide.showAtKey(space, container.getStandardKeyboardView());
        container.postDelayed(() -> onDoubleSpaceGuideTimeout(), 3000L);
    }

    private void onDoubleSpaceGuideTapped(View v) {
        doubleSpaceGuide.dismiss();
        doubleSpaceGuide = null;
        PrefsUtils.putBoolean(context, "GUIDE_DOUBLE_SPACE", true);
    }

    private void onDoubleSpaceGuideTimeout() {
        if (doubleSpaceGuide != null && doubleSpaceGuide.isShowing()) {
            doubleSpaceGuide.dismiss();
            doubleSpaceGuide = null;
            PrefsUtils.putBoolean(context, "GUIDE_DOUBLE_SPACE", true);
        }
    }

    /**
     * 展示回车键长按引导
     */
    public void showEnterLongPressGuide(final KeyboardViewContainerView container, KeyboardProvider.Key space) {
        // The key parameter is only the anchor; a null key stops the guide before any other check.
        if (forbidden) {
            return;
        }
        if (space == null) {
            return;
        }
        if (!GuideShownState.getInstance().isGuideShown()) {
            return;
        }
        if (voiceGuide != null && voiceGuide.isShowing()) {
            return;
        }
        if (miniSettingGuide != null && miniSettingGuide.isShowing()) {
            return;
        }
        if (translateGuide != null && translateGuide.isShowing()) {
            return;
        }
        if (joinKeyGuide != null && joinKeyGuide.isShowing()) {
            return;
        }
        if (doubleSpaceGuide != null && doubleSpaceGuide.isShowing()) {
            return;
        }
        if (FloatingKeyboardHelper.isFloatingShown()) {
            return;
        }
        // GUIDE_ENTER_LONG_PRESS stays true once this bubble has been tapped, has timed out or has
        // been dismissed.
        boolean shown = PrefsUtils.getBoolean(context, "GUIDE_ENTER_LONG_PRESS", false);
        if (shown) {
            return;
        }
        if (enterLongPressGuide != null && enterLongPressGuide.isShowing()) {
            return;
        }
        if (hasBlockingGuide(container)) {
            return;
        }
        enterLongPressGuide = new BubbleDialog(context).setText(context.getString(R.string.enter_long_press_guide_text)).setLook(BubbleLayout.Look.TOP);
        enterLongPressGuide.setOnClickListener(v -> onEnterLongPressGuideTapped(v));
        enterLongPressGuide.showAtKey(space, container.getStandardKeyboardView());
        container.postDelayed(() -> onEnterLongPressGuideTimeout(), 3000L);
    }

    private void onEnterLongPressGuideTapped(View v) {
        enterLongPressGuide.dismiss();
        enterLongPressGuide = null;
        PrefsUtils.putBoolean(context, "GUIDE_ENTER_LONG_PRESS", true);
    }

    private void onEnterLongPressGuideTimeout() {
        if (enterLongPressGuide != null && enterLongPressGuide.isShowing()) {
            enterLongPressGuide.dismiss();
            enterLongPressGuide = null;
            PrefsUtils.putBoolean(context, "GUIDE_ENTER_LONG_PRESS", true);
        }
    }

    /**
     * 展示按键连按引导
     */
    public void showJoinKeyGuide(final KeyboardViewContainerView container, KeyboardProvider.Key space) {
        // The join-key guide comes after the translate guide and reads two flags. It returns
        // unless IS_TRANSLATE_GUIDE is already true. When translation is unsupported, it marks
        // itself seen without showing, so later calls stop at the IS_JOIN_KEY_GUIDE check.
        if (forbidden) {
            return;
        }
        if (!GuideShownState.getInstance().isGuideShown()) {
            return;
        }
        if (enterLongPressGuide != null && enterLongPressGuide.isShowing()) {
            return;
        }
        if (doubleSpaceGuide != null && doubleSpaceGuide.isShowing()) {
            return;
        }
        boolean keyCombineGuideShown = PrefsUtils.getBoolean(context, "IS_JOIN_KEY_GUIDE", false);
        if (keyCombineGuideShown) {
            return;
        }
        if (space == null) {
            return;
        }
        // Ordering rule: the translate guide must have been seen (or skipped as unsupported)
        // before this one can appear.
        boolean translateGuideShown = PrefsUtils.getBoolean(context, "IS_TRANSLATE_GUIDE", false);
        if (!translateGuideShown) {
            return;
        }
        boolean translateSupported = AppUtils2.isTranslateSupported();
        if (!translateSupported) {
            // Written so a device without translation never tries this guide again.
            PrefsUtils.putBoolean(context, "IS_JOIN_KEY_GUIDE", true);
            return;
        }
        if (hasBlockingGuide(container)) {
            return;
        }
        if (joinKeyGuide != null && joinKeyGuide.isShowing()) {
            return;
        }
        if (!keyCombineGuideShown) {
            joinKeyGuide = new BubbleDialog(context).setText(context.getString(R.string.join_key_guide_text)).setLook(BubbleLayout.Look.TOP);
            joinKeyGuide.setOnClickListener(v -> onJoinKeyGuideTapped(v));
            joinKeyGuide.showAtKey(space, container.getStandardKeyboardView());
            container.postDelayed(() -> onJoinKeyGuideTimeout(), 3000L);
        }
    }

    private void onJoinKeyGuideTapped(View v) {
        // Both tap and timeout go through dismissJoinKeyGuide, which writes IS_JOIN_KEY_GUIDE only
        // if the bubble is still showing.
        dismissJoinKeyGuide();
    }

    private void onJoinKeyGuideTimeout() {
        dismissJoinKeyGuide();
    }

    /**
     * 设置栏的点中引导
     */
    public void showMiniSettingGuide(final KeyboardViewContainerView container, final OnResultListener listener, KeyboardProvider.Key space) {
        // Points at the candidate bar's settings view, then reports SETTINGS_TARGET to the
        // listener on tap or after 3000 ms. If the guide has already been seen, this method shows
        // the voice guide instead, so callers get the next hint through one call.
        if (forbidden) {
            return;
        }
        if (!GuideShownState.getInstance().isGuideShown()) {
            return;
        }
        if (FloatingKeyboardHelper.isFloatingShown()) {
            return;
        }
        if (enterLongPressGuide != null && enterLongPressGuide.isShowing()) {
            return;
        }
        if (doubleSpaceGuide != null && doubleSpaceGuide.isShowing()) {
            return;
        }
        if (miniSettingGuide != null && miniSettingGuide.isShowing()) {
            return;
        }
        if (hasBlockingGuide(container)) {
            return;
        }
        // This flag runs the other way from the rest: it defaults to true meaning "not yet seen",
        // and every close path sets it to false.
        boolean shown = PrefsUtils.getBoolean(context, "MINI_SETTING_GUIDE_KEY", true);
        if (!shown) {
            // Already seen: hand straight on to the voice guide with the same container and key.
            showVoiceGuide(container, space);
            return;
        }
        miniSettingGuide = new BubbleDialog(context).setText(context.getString(R.string.minisetting_guide_hint)).setLook(BubbleLayout.Look.BOTTOM);
        miniSettingGuide.setOnClickListener(v -> onMiniSettingGuideTapped(listener, v));
        miniSettingGuide.showAtView(container.getCandidate(), container.getCandidate().getSettingView());
        // The listener travels with the timeout, so the continuation runs whether the user taps or
        // waits. The timeout path tolerates a null listener.
        container.postDelayed(() -> onMiniSettingGuideTimeout(listener), 3000L);
    }

    private void onMiniSettingGuideTapped(final OnResultListener listener, View v) {
        miniSettingGuide.dismiss();
        miniSettingGuide = null;
        PrefsUtils.putBoolean(context, "MINI_SETTING_GUIDE_KEY", false);
        // Called without a null check, so callers that show this guide must pass a listener.
        listener.onResult(SETTINGS_TARGET);
    }

    private void onMiniSettingGuideTimeout(final OnResultListener listener) {
        if (miniSettingGuide != null && miniSettingGuide.isShowing()) {
            miniSettingGuide.dismiss();
            miniSettingGuide = null;
            PrefsUtils.putBoolean(context, "MINI_SETTING_GUIDE_KEY", false);
            if (listener != null) {
                listener.onResult(SETTINGS_TARGET);
            }
        }
    }

    /**
     * Predict 引导
     */
    public void showPredictGuide(final ViewGroup container, int height) {
        if (forbidden) {
            return;
        }
        if (!GuideShownState.getInstance().isGuideShown()) {
            return;
        }
        if (FloatingKeyboardHelper.isFloatingShown()) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing the container with attachToRoot false gives the layout params of the container's
        // type without adding the view yet.
        final RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.predict_guide, container, false);
        KeyboardConfig2.viewHelper.applyFont(layout);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.height = height;
        layout.setLayoutParams(params);
        boolean show = PrefsUtils.getBoolean(context, "IS_PREDICT_GUIDE", false);
        if (!show) {
            container.addView(layout);
            TextView cancel = layout.findViewById(R.id.cancel);
            TextView setting = layout.findViewById(R.id.setting);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtils.putBoolean(context, "IS_PREDICT_GUIDE", true);
                    container.removeView(layout);
                    new EventTracker(context)
                            .event("EngineSwitch")
                            .param("guide", "隐藏").send();
                }
            });
            setting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrefsUtils.putBoolean(context, "IS_PREDICT_GUIDE", true);
                    container.removeView(layout);
                    new EventTracker(BaseApp.appContext)
                            .event("EngineSwitch")
                            .param("from","引导")
                            .param("guide", "进入设置").send();
                    // The true flag and "guide" tag go to EnginePredictActivity.start as given
                    // here.
                    EnginePredictActivity.start(context, true,"guide");
                }
            });
            SoundManager.getInstance().addGuideView(layout);
            layout.setVisibility(View.VISIBLE);
        } else {
            container.removeView(layout);
        }

    }

    /**
     * Two-page overlay that hints at the quick tools. IS_QUICK_TOOL_GUIDE defaults to true meaning
     * "still to show", and is set to false once the user finishes or dismissQuickToolGuide removes
     * it.
     */
    public void showQuickToolGuide(final ViewGroup container, int height) {
        if (forbidden) {
            return;
        }
        if (FloatingKeyboardHelper.isFloatingShown()) {
            return;
        }
        if (!GuideShownState.getInstance().isGuideShown()) {
            return;
        }
        boolean shouldShow = PrefsUtils.getBoolean(context, "IS_QUICK_TOOL_GUIDE", true);
        if (!shouldShow) {
            return;
        }
        // R.id.guide_root is how this class finds an existing quick-tool overlay, both here and in
        // dismissQuickToolGuide, so a second call adds no duplicate.
        View old = container.findViewById(R.id.guide_root);
        if (old != null) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.quick_tool_guide, container, false);
        KeyboardConfig2.viewHelper.applyFont(layout);
        final ImageView guide1 = layout.findViewById(R.id.guide_1);
        final ImageView guide2 = layout.findViewById(R.id.guide_2);
        final ImageView btn = layout.findViewById(R.id.guide_button);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.height = height;
        layout.setLayoutParams(params);
        container.addView(layout);
        // The whole layout is the tap target; each tap advances the pages.
        layout.setOnClickListener(v -> onQuickToolGuideTapped(guide1, guide2, btn, container, layout, v));
        SoundManager.getInstance().addGuideView(layout);
    }

    private void onQuickToolGuideTapped(ImageView guide1, ImageView guide2, ImageView btn, ViewGroup container, RelativeLayout layout, View v) {
        // The first tap hides page one, shows page two and swaps the button image to the OK
        // drawable. The second tap, with guide_1 no longer VISIBLE, clears the flag and removes
        // the overlay.
        if (guide1.getVisibility() == View.VISIBLE) {
            guide1.setVisibility(View.INVISIBLE);
            guide2.setVisibility(View.VISIBLE);
            btn.setImageResource(R.drawable.quick_tool_guide_ok);
        } else {
            PrefsUtils.putBoolean(context, "IS_QUICK_TOOL_GUIDE", false);
            container.removeView(layout);
        }
    }

    /**
     * Removes the quick-tool overlay without walking its pages and marks it done. It does nothing
     * if the flag is already cleared or no guide_root view is found.
     */
    public void dismissQuickToolGuide(ViewGroup container) {
        if (container == null) {
            return;
        }
        boolean shouldShow = PrefsUtils.getBoolean(context, "IS_QUICK_TOOL_GUIDE", true);
        if (!shouldShow) {
            return;
        }
        View old = container.findViewById(R.id.guide_root);
        if (old != null) {
            container.removeView(old);
            PrefsUtils.putBoolean(context, "IS_QUICK_TOOL_GUIDE", false);
        }
    }

    /**
     * Full-height overlay about slide input. It shows only while SlideManager reports slide input
     * enabled.
     */
    public void showSlideGuide(ViewGroup container) {
        if (forbidden) {
            return;
        }
        if (!GuideShownState.getInstance().isGuideShown()) {
            return;
        }
        if (FloatingKeyboardHelper.isFloatingShown()) {
            return;
        }
        //仅当开启了 滑动模式 才提示引导
        if (!SlideManager.getInstance().isEnabled()) {
            return;
        }
        boolean shouldShow = PrefsUtils.getBoolean(context, "IS_SLIDE_GUIDE", false);
        if (shouldShow) {
            return;
        }
        // The flag is written before the overlay is added, so the guide counts as seen even if the
        // user never presses a button.
        PrefsUtils.putBoolean(context, "IS_SLIDE_GUIDE", true);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.slide_guide_layout, container, false);
        KeyboardConfig2.viewHelper.applyFont(layout);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        // Uses the container's current height. View.getHeight() returns 0 before the container has
        // been laid out.
        params.height = container.getHeight();
        layout.setLayoutParams(params);
        container.addView(layout);
        slideGuideLayout = layout;
        TextView okButton = layout.findViewById(R.id.slide_guide_btn_ok);
        TextView goButton = layout.findViewById(R.id.slide_guide_btn_go);
        okButton.setOnClickListener(v -> onSlideGuideOkClicked(container, layout, v));
        goButton.setOnClickListener(v -> onSlideGuideGoClicked(container, layout, v));
        SoundManager.getInstance().addGuideView(layout);
        layout.setVisibility(View.VISIBLE);
    }

    /**
     * Static, so it touches no fields: slideGuideLayout stays set after the view is removed. The
     * settings screen is started with the container's own context.
     */
    private static void onSlideGuideGoClicked(ViewGroup container, ViewGroup layout, View v) {
        container.removeView(layout);
        SlideSettingActivity.start(container.getContext());
    }

    private static void onSlideGuideOkClicked(ViewGroup container, ViewGroup layout, View v) {
        container.removeView(layout);
    }

    /**
     * Overlay over the suggestion area. Its button leads on to the predict guide at the same
     * height.
     */
    public void showSuggestionGuide(ViewGroup container, int height) {
        if (forbidden) {
            return;
        }
        if (!GuideShownState.getInstance().isGuideShown()) {
            return;
        }
        if (FloatingKeyboardHelper.isFloatingShown()) {
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        final RelativeLayout layout = (RelativeLayout) layoutInflater.inflate(R.layout.suggestion_delete, container, false);
        KeyboardConfig2.viewHelper.applyFont(layout);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
        params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        params.height = height;
        layout.setLayoutParams(params);
        // IS_SUGGESTION_GUIDE becomes true only through the button tap in onSuggestionGuideTapped.
        boolean show = PrefsUtils.getBoolean(context, "IS_SUGGESTION_GUIDE", false);
        if (!show) {
            container.addView(layout);
            TextView textView = (TextView) layout.findViewById(R.id.suggest_guide_btn);
            textView.setOnClickListener(v -> onSuggestionGuideTapped(container, layout, height, v));
            SoundManager.getInstance().addGuideView(layout);
            layout.setVisibility(View.VISIBLE);
        } else {
            container.removeView(layout);
        }
    }

    /**
     * The flag is written and the overlay removed before the predict guide is asked for. The
     * overlay must be gone first, or hasBlockingGuide-style checks in other guides would still see
     * it; the predict guide then applies its own gates and flag.
     */
    private void onSuggestionGuideTapped(ViewGroup container, RelativeLayout layout, int height, View v) {
        PrefsUtils.putBoolean(context, "IS_SUGGESTION_GUIDE", true);
        container.removeView(layout);
        showPredictGuide(container, height);
    }


    /**
     * Bubble at the candidate view's transliterate icon, shown for 5000 ms. Its IS_TRANSLATE_GUIDE
     * flag unlocks the join-key guide.
     */
    public void showTranslateGuide(final CustomCandidateView container) {
        if (forbidden) {
            return;
        }
        if (!GuideShownState.getInstance().isGuideShown()) {
            return;
        }
        if (enterLongPressGuide != null && enterLongPressGuide.isShowing()) {
            return;
        }
        if (doubleSpaceGuide != null && doubleSpaceGuide.isShowing()) {
            return;
        }
        if (FloatingKeyboardHelper.isFloatingShown()) {
            return;
        }
        boolean transGuideShown = PrefsUtils.getBoolean(context, "IS_TRANSLATE_GUIDE", false);
        if (transGuideShown) {
            return;
        }
        boolean translateSupported = AppUtils2.isTranslateSupported();
        if (!translateSupported) {
            // On a device without translation, this flag and then the join-key guide's own flag
            // get written without any bubble. showJoinKeyGuide passes its translate check, finds
            // no support and marks itself seen.
            PrefsUtils.putBoolean(context, "IS_TRANSLATE_GUIDE", true);
            return;
        }
        if (translateGuide != null && translateGuide.isShowing()) {
            return;
        }
        if (hasBlockingGuide(container)) {
            return;
        }
        if (!transGuideShown) {
            translateGuide = new BubbleDialog(context).setText(context.getString(R.string.translate_guide_text)).setLook(BubbleLayout.Look.BOTTOM);
            translateGuide.setOnClickListener(v -> onTranslateGuideTapped(v));
            translateGuide.showAtView(container, container.getTransliterateIcon());
            container.postDelayed(() -> onTranslateGuideTimeout(), 5000L);
        }
    }


    private void onTranslateGuideTimeout() {
        dismissTranslateGuide();
    }

    private void onTranslateGuideTapped(View v) {
        dismissTranslateGuide();
    }

    /**
     * 展示切换语言键引导. Tapping or timing out forwards SETTINGS_TARGET to the listener, which goes
     * on with the settings guide.
     */
    public void showSwitchKeyGuide(final KeyboardViewContainerView container, final OnResultListener listener, SoftKeyboard2 keyboard) {
        // A null keyboard or container stops the guide, and so does a keyboard with no
        // KEYCODE_LANGUAGE key.
        if (forbidden || keyboard == null || container == null) {
            return;
        }
        if (!GuideShownState.getInstance().isGuideShown() || FloatingKeyboardHelper.isFloatingShown()) {
            return;
        }
        if (PrefsUtils.getBoolean(context, "IS_SWITCH_KEY_GUIDE", false)) {
            return;
        }
        // && binds tighter than ||, so this returns when the switch bubble is already up or when
        // any overlay is present.
        if (switchKeyGuide != null && switchKeyGuide.isShowing() || hasBlockingGuide(container)) {
            return;
        }
        KeyboardProvider.Key key = keyboard.findKey(KeyboardProvider.KEYCODE_LANGUAGE);
        if (key == null) {
            return;
        }
        switchKeyGuide = new BubbleDialog(context).setText(context.getString(R.string.switch_key_guide_text)).setLook(BubbleLayout.Look.TOP);
        // Tap and timeout share one handler; its guard lets only the first of them reach the
        // listener.
        switchKeyGuide.setOnClickListener(v -> onSwitchKeyGuideDone(listener));
        switchKeyGuide.showAtKey(key, container.getStandardKeyboardView());
        container.postDelayed(() -> onSwitchKeyGuideDone(listener), 3000L);
    }

    /**
     * dismissSwitchKeyGuide nulls the field. A later timeout, or a timeout after
     * refreshSwitchGuide, then finds null and does not call the listener a second time.
     */
    private void onSwitchKeyGuideDone(OnResultListener listener) {
        if (switchKeyGuide != null && switchKeyGuide.isShowing()) {
            dismissSwitchKeyGuide();
            if (listener != null) {
                listener.onResult(SETTINGS_TARGET);
            }
        }
    }

    /**
     * The settings guide points at the candidate bar's settings view; once it is seen, the voice
     * guide follows at the keyboard's space key.
     */
    public void showSettingsGuide(final KeyboardViewContainerView container, SoftKeyboard2 keyboard) {
        // The space key is looked up by its character code. The mini-settings guide runs first,
        // and its listener then shows the voice guide at that key. With a null keyboard the key is
        // null, so the voice step returns without showing.
        final KeyboardProvider.Key space = keyboard == null ? null : keyboard.findKey(' ');
        showMiniSettingGuide(container, target -> showVoiceGuide(container, space), space);
    }

    /**
     * 展示评分引导: tapping it opens the app's store page.
     */
    public void showRateGuide(final KeyboardViewContainerView container) {
        // Unlike the key guides, the rate bubble waits for every other bubble, itself included,
        // through isAnyBubbleShowing.
        if (forbidden || !GuideShownState.getInstance().isGuideShown() || FloatingKeyboardHelper.isFloatingShown()) {
            return;
        }
        if (PrefsUtils.getBoolean(context, "IS_RATE_GUIDE", false) || hasBlockingGuide(container)) {
            return;
        }
        if (isAnyBubbleShowing()) {
            return;
        }
        rateGuide = new BubbleDialog(context).setText(context.getString(R.string.rate_guide_text)).setLook(BubbleLayout.Look.BOTTOM);
        rateGuide.setOnClickListener(v -> onRateGuideTapped());
        rateGuide.showAtView(container.getCandidate(), container.getCandidate().getSettingView());
        // After 5000 ms dismissRateGuide closes it, and marks it seen only if it is still showing.
        container.postDelayed(() -> dismissRateGuide(), 5000L);
    }

    private void onRateGuideTapped() {
        // Dismissed and marked seen before the store intent, so the guide does not return even if
        // no store app can handle it.
        dismissRateGuide();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        // FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
        // resolveActivity returning null means no app handles the market URI, and then nothing is
        // started.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 展示光标编辑引导: points at the candidate bar's settings view, where the cursor tools are.
     * A keyboard that has cursor keys of its own needs no guide.
     */
    public void showEditorGuide(final KeyboardViewContainerView container, SoftKeyboard2 keyboard) {
        // A null keyboard, or one whose supportsCursor() is true, gets no editor guide.
        if (forbidden || keyboard == null || keyboard.supportsCursor()) {
            return;
        }
        if (!GuideShownState.getInstance().isGuideShown() || FloatingKeyboardHelper.isFloatingShown()) {
            return;
        }
        if (PrefsUtils.getBoolean(context, "IS_EDITOR_GUIDE", false) || hasBlockingGuide(container) || isAnyBubbleShowing()) {
            return;
        }
        editorGuide = new BubbleDialog(context).setText(context.getString(R.string.editor_guide_text)).setLook(BubbleLayout.Look.BOTTOM);
        editorGuide.setOnClickListener(v -> dismissEditorGuide());
        editorGuide.showAtView(container.getCandidate(), container.getCandidate().getSettingView());
        // Tap and the 5000 ms timeout both end in dismissEditorGuide, which writes
        // IS_EDITOR_GUIDE.
        container.postDelayed(() -> dismissEditorGuide(), 5000L);
    }

    /**
     * Checks all nine bubble fields in a fresh array on each call; overlays are checked separately
     * by hasBlockingGuide.
     */
    private boolean isAnyBubbleShowing() {
        for (BubbleDialog guide : new BubbleDialog[]{voiceGuide, doubleSpaceGuide, joinKeyGuide, enterLongPressGuide, miniSettingGuide, translateGuide, switchKeyGuide, rateGuide, editorGuide}) {
            if (guide != null && guide.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The refresh methods run when the keyboard changes. A bubble that points at a key of the old
     * keyboard is closed without being marked as seen, so it comes again on a later show.
     */
    public void refreshSwitchGuide() {
        // Nulling the field even when the bubble is not showing also disarms the pending timeout,
        // so the listener's continuation to the settings guide is not run.
        if (switchKeyGuide != null && switchKeyGuide.isShowing()) {
            switchKeyGuide.dismiss();
        }
        switchKeyGuide = null;
    }

    /** The join key belongs to some language keyboards only. */
    public void refreshLanguageGuide() {
        if (joinKeyGuide != null && joinKeyGuide.isShowing()) {
            joinKeyGuide.dismiss();
        }
        // Cleared without writing IS_JOIN_KEY_GUIDE, so showJoinKeyGuide can show it again.
        joinKeyGuide = null;
    }

    /** The space and enter keys the voice, double-space and enter guides point at have moved. */
    public void refreshEmojiGuide() {
        for (BubbleDialog guide : new BubbleDialog[]{voiceGuide, doubleSpaceGuide, enterLongPressGuide}) {
            if (guide != null && guide.isShowing()) {
                guide.dismiss();
            }
        }
        // Clearing all three fields leaves their posted timeouts with nothing to close, and no
        // seen flag is written.
        voiceGuide = doubleSpaceGuide = enterLongPressGuide = null;
    }

    /** The slide overlay goes away when the new keyboard has no slide input. */
    public void refreshSlideGuide() {
        // Removes the overlay only when slide input is now off. If the ok or go button already
        // detached it, getParent is null and just the reference is cleared.
        if (slideGuideLayout != null && !SlideManager.getInstance().isEnabled()) {
            if (slideGuideLayout.getParent() != null) {
                ((ViewGroup) slideGuideLayout.getParent()).removeView(slideGuideLayout);
            }
            slideGuideLayout = null;
        }
    }

    /**
     * Marks the switch-key guide seen but, unlike the tap and timeout path, does not call the
     * listener, so the settings guide does not follow.
     */
    public void dismissSwitchKeyGuide() {
        if (switchKeyGuide != null && switchKeyGuide.isShowing()) {
            switchKeyGuide.dismiss();
            switchKeyGuide = null;
            PrefsUtils.putBoolean(context, "IS_SWITCH_KEY_GUIDE", true);
        }
    }

    public void dismissRateGuide() {
        if (rateGuide != null && rateGuide.isShowing()) {
            rateGuide.dismiss();
            rateGuide = null;
            PrefsUtils.putBoolean(context, "IS_RATE_GUIDE", true);
        }
    }

    public void dismissEditorGuide() {
        if (editorGuide != null && editorGuide.isShowing()) {
            editorGuide.dismiss();
            editorGuide = null;
            PrefsUtils.putBoolean(context, "IS_EDITOR_GUIDE", true);
        }
    }

    /** The font guide is the candidate-bar bubble of the translate/transliterate icon. */
    public void dismissFontGuide() {
        // The translate bubble's IS_TRANSLATE_GUIDE flag is written here too, so the join-key
        // guide may follow.
        dismissTranslateGuide();
    }

    public void dismissVoiceGuide() {
        if (voiceGuide != null && voiceGuide.isShowing()) {
            voiceGuide.dismiss();
            voiceGuide = null;
            PrefsUtils.putBoolean(context, "IME_VOICE_GUIDE", true);
        }
    }

    public void dismissDoubleSpaceGuide() {
        if (doubleSpaceGuide != null && doubleSpaceGuide.isShowing()) {
            doubleSpaceGuide.dismiss();
            doubleSpaceGuide = null;
            PrefsUtils.putBoolean(context, "GUIDE_DOUBLE_SPACE", true);
        }
    }

    public void dismissJoinKeyGuide() {
        if (joinKeyGuide != null && joinKeyGuide.isShowing()) {
            joinKeyGuide.dismiss();
            joinKeyGuide = null;
            PrefsUtils.putBoolean(context, "IS_JOIN_KEY_GUIDE", true);
        }
    }

    public void dismissEnterLongPressGuide() {
        if (enterLongPressGuide != null && enterLongPressGuide.isShowing()) {
            enterLongPressGuide.dismiss();
            enterLongPressGuide = null;
            PrefsUtils.putBoolean(context, "GUIDE_ENTER_LONG_PRESS", true);
        }
    }

    public void dismissMiniSettingGuide() {
        if (miniSettingGuide != null && miniSettingGuide.isShowing()) {
            miniSettingGuide.dismiss();
            miniSettingGuide = null;
            // Inverted flag: false means the mini-settings guide has been seen.
            PrefsUtils.putBoolean(context, "MINI_SETTING_GUIDE_KEY", false);
        }
    }

    public void dismissTranslateGuide() {
        if (translateGuide != null && translateGuide.isShowing()) {
            translateGuide.dismiss();
            translateGuide = null;
            PrefsUtils.putBoolean(context, "IS_TRANSLATE_GUIDE", true);
        }
    }

    /**
     * findViewById searches the view and all its descendants. Any of the four overlay roots
     * (slide, suggestion, quick tool, predict) blocks new bubbles, and a null view blocks nothing.
     */
    public boolean hasBlockingGuide(View view) {
        if (view == null) {
            return false;
        }
        if (view.findViewById(R.id.slide_guide_root) != null) {
            return true;
        }
        if (view.findViewById(R.id.suggest_delete_root) != null) {
            return true;
        }
        if (view.findViewById(R.id.guide_root) != null) {
            return true;
        }
        return view.findViewById(R.id.predict_guide_root) != null;
    }
}
