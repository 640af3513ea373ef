/*
 * Decides how auto-correction is shown and whether it is on. Text is styled from correction data
 * read from EngineFlags: applyCorrectColor tints a drawable, and buildCorrectSpannable adds
 * underline or zigzag spans for each correction type. Both skip right-to-left text that contains
 * any of a fixed set of diacritic code points. Per-language on/off state lives in preference keys
 * that initAutoCorrectSettings seeds and isAutoCorrectCommitOpen reads later.
 * showUpdateDialogIfNeeded and createUpdateDialog show a one-time prompt over the keyboard window,
 * gated by those keys and by a delay counted from the install time stamped during setup.
 */
package com.lorrelix.ime.correct;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.lantarex.ime.EngineFlags;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.AppUtils2;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.setting.EnginePredictActivity;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.util.Logger;

public class AutoCorrectHelper {
    public final static boolean DEBUG = false;
    // 3天
    private static final long SHOW_DELAY_MS = 3 * 24 * 60 * 60 * 1000L;

    /**
     * Leaves the drawable untouched for right-to-left text containing a listed diacritic, or when
     * the engine reports at most one correction. Otherwise it resets the drawable and tints it
     * with the skin's auto-correct colour, falling back to the candidate text colour and then to a
     * fixed ARGB value. A null drawable is still passed to resetDrawable but is not tinted.
     */
    public static void applyCorrectColor(String highlightText, Drawable drawable, boolean rtl) {
        if (rtl && hasArabicHarakat(highlightText)) {
            return;
        }

        int count = EngineFlags.getInstance(BaseApp.appContext).getCorrectCount();
        if (count <= 1) {
            return;
        }

        int correctOKColor = SkinManager.getColorWithFallback("color_auto_correct_ok", "color_candidates_text", 0xff54606f);
        SkinManager.resetDrawable(drawable);
        if (null != drawable) {
            SkinManager.tintDrawable(drawable, correctOKColor);
        }
    }

    /**
     * Scans one character at a time and returns true on the first match against the fixed list
     * below; a null or empty sequence returns false.
     */
    public static boolean hasArabicHarakat(CharSequence text) {
        if (text == null) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\u0640'//tatweel
                    || ch == '\u0656'
                    || ch == '\u0670'
                    || ch == '\u0653'
                    || ch == '\u0650'
                    || ch == '\u064f'
                    || ch == '\u0655'
                    || ch == '\u064e'
                    || ch == '\u0654'
                    || ch == '\u0652'
                    || ch == '\u064d'
                    || ch == '\u064c'
                    || ch == '\u0651'
                    || ch == '\u064b'
            ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a styled copy of the word from the engine's per-position correction types, one entry
     * per step. Types 1, 4, 8 and 64 underline the character at the current offset, types 2, 16
     * and 32 draw a zigzag across the previous and current characters without moving forward, and
     * other values only advance. Example with [1, 2, 4]: underline [0,1) and offset becomes 1;
     * zigzag [0,2) and offset stays 1; underline [1,2) and offset becomes 2.
     */
    public static CharSequence buildCorrectSpannable(String word, boolean rtl) {
        // Uses the same diacritic guard as applyCorrectColor, so such right-to-left words come
        // back unstyled.
        if (rtl && hasArabicHarakat(word)) {
            return word;
        }
        int[] symbols = EngineFlags.getInstance(BaseApp.appContext).getCorrectTypes();
        if (symbols == null || symbols.length == 0) {
            return word;
        }
        // Reshaping happens before any span is placed, so offsets index the reshaped string; an
        // empty result or any error keeps the original word.
        if (rtl) {
            try {
                String reShaped = ArabicTextConverter.convert(word);
                if (!TextUtils.isEmpty(reShaped)) {
                    word = reShaped;
                }
            } catch (Throwable ignore) {

            }
        }
        int color = SkinManager.getColor("color_auto_correct", 0xffff0000);
        // Any span range outside the word, such as a zigzag entry at offset 0 giving start -1,
        // makes setSpan throw, and the catch below then returns the plain word.
        try {
            SpannableString spannableString = new SpannableString(word);
            int offset = 0;
            for (int i = 0; i < symbols.length; ++i) {
                switch (symbols[i]) {
                    case 1:
                    case 4:
                    case 8:
                    case 64:
                        spannableString.setSpan(new CorrectUnderlineSpan(color), offset, offset + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        break;
                    case 2:
                    case 16:
                    case 32:
                        spannableString.setSpan(new ZigzagSpan(color), offset - 1, offset + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        // the zigzag span does not advance the offset
                        offset -= 1;
                        break;
                    default:
                        break;
                }
                // Runs for every entry, so after a zigzag's decrement the net change to the offset
                // is zero.
                offset += 1;
            }
            return spannableString;
        } catch (Throwable t) {
            return word;
        }

    }

    /**
     * Delegates unchanged to isAutoCorrectCommitOpen.
     */
    public static boolean isAutoCorrectCommit(int inputLanguage) {
        return isAutoCorrectCommitOpen(inputLanguage);
    }

    /**
     * Languages 2 and 15 share the EN key and 13 uses the AR key, both defaulting to
     * AppUtils2.isCorrectDefaultOpen() when unset; every other language reads the GLOBAL key,
     * which defaults to false.
     */
    public static boolean isAutoCorrectCommitOpen(int inputLanguage) {
        switch (inputLanguage) {
            case 2:
            case 15:
                return PrefsUtils.getBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_COMMIT_OPEN_EN", AppUtils2.isCorrectDefaultOpen());
            case 13:
                return PrefsUtils.getBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_COMMIT_OPEN_AR", AppUtils2.isCorrectDefaultOpen());
            default:
                return PrefsUtils.getBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_COMMIT_OPEN_GLOBAL", false);
        }
    }

    /**
     * Dismisses the dialog, tells the keyboard through clearDialog, then reports a cancel event.
     */
    private static void onCancelClicked(Dialog dialog, LorrelixSoftKeyboard softKeyboard, View v) {
        dialog.dismiss();
        softKeyboard.clearDialog();
        new EventTracker(BaseApp.appContext).setEvent("dialog").addParam("correct_update", "cancel").report();
    }

    /**
     * Launches EnginePredictActivity before dismissing, then reports an openEngineActivity event.
     */
    private static void onOpenEngineClicked(LorrelixSoftKeyboard softKeyboard, Dialog dialog, View v) {
        EnginePredictActivity.launch(softKeyboard, false, "window");
        dialog.dismiss();
        softKeyboard.clearDialog();
        new EventTracker(BaseApp.appContext).setEvent("dialog").addParam("correct_update", "openEngineActivity").report();
    }

    /**
     * OK button handler: reports the event first, then dismisses and calls clearDialog.
     */
    private static void onOkClicked(Dialog dialog, LorrelixSoftKeyboard softKeyboard, View v) {
        new EventTracker(BaseApp.appContext).setEvent("dialog").addParam("correct_update", "cancel").report();
        dialog.dismiss();
        softKeyboard.clearDialog();
    }

    /**
     * Cancel button handler: the same steps as onOpenEngineClicked, launching the engine settings
     * screen before dismissing.
     */
    private static void onEngineCancelClicked(LorrelixSoftKeyboard softKeyboard, Dialog dialog, View v) {
        EnginePredictActivity.launch(softKeyboard, false, "window");
        dialog.dismiss();
        softKeyboard.clearDialog();
        new EventTracker(BaseApp.appContext).setEvent("dialog").addParam("correct_update", "openEngineActivity").report();
    }

    /**
     * Writes each of the four per-language keys back with its current value, or false when unset,
     * so all four are stored explicitly. The GLOBAL key then takes its stored value or, if unset,
     * the EN value when isGlobalFollowEnglish holds. It is forced off when global correction is
     * disabled.
     */
    public static void initAutoCorrectSettings() {
        PrefsUtils.putBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_COMMIT_OPEN_AR", PrefsUtils.getBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_COMMIT_OPEN_AR", false));
        PrefsUtils.putBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_COMMIT_OPEN_FR", PrefsUtils.getBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_COMMIT_OPEN_FR", false));
        PrefsUtils.putBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_COMMIT_OPEN_EN", PrefsUtils.getBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_COMMIT_OPEN_EN", false));
        PrefsUtils.putBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_COMMIT_OPEN_FOUR", PrefsUtils.getBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_COMMIT_OPEN_FOUR", false));
        if (AppUtils2.isGlobalFollowEnglish()) {
            boolean globalOpen = PrefsUtils.getBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_COMMIT_OPEN_GLOBAL", PrefsUtils.getBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_COMMIT_OPEN_EN", false));
            PrefsUtils.putBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_COMMIT_OPEN_GLOBAL", globalOpen);
        } else if (AppUtils2.isGlobalCorrectDisabled()) {
            PrefsUtils.putBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_COMMIT_OPEN_GLOBAL", false);
        }
        // In the default-open case showUpdateDialogIfNeeded does not check this flag, so only
        // createUpdateDialog's own checks decide.
        if (AppUtils2.isCorrectDefaultOpen()) {
            PrefsUtils.putBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_UPDATE", true);
        }
        // Stamping the current time restarts the SHOW_DELAY_MS wait (3 × 24 × 60 × 60 × 1000 =
        // 259,200,000 ms) that createUpdateDialog measures from this value.
        if (AppUtils2.isCorrectDefaultOpen() || AppUtils2.isAutoCheckMainInherited()) {
            PrefsUtils.putLong(BaseApp.appContext, "AUTO_CORRECT_INSTALL_TIME", System.currentTimeMillis());
        }
        // IS_AUTO_CHECK_MAIN goes through setBoolean and readBoolean rather than the context-based
        // calls. When inherited, it keeps its stored value or, if unset, takes the AR commit
        // setting.
        if (AppUtils2.isCorrectDefaultOpen()) {
            PrefsUtils.setBoolean("IS_AUTO_CHECK_MAIN", false);
        } else if (AppUtils2.isAutoCheckMainInherited()) {
            PrefsUtils.setBoolean("IS_AUTO_CHECK_MAIN", PrefsUtils.readBoolean("IS_AUTO_CHECK_MAIN", PrefsUtils.readBoolean("IS_AUTO_CORRECT_COMMIT_OPEN_AR", false)));
        }

    }

    /**
     * Returns null at once when the default-open flag is off and the update prompt is already
     * marked as shown; otherwise createUpdateDialog applies its full set of conditions.
     */
    public static Dialog showUpdateDialogIfNeeded(@NonNull LorrelixSoftKeyboard softKeyboard, int inputLanguage) {
        if (!AppUtils2.isCorrectDefaultOpen() && PrefsUtils.getBoolean(softKeyboard, "IS_AUTO_CORRECT_UPDATE", false)) {
            return null;
        }
        return createUpdateDialog(softKeyboard, inputLanguage);
    }


    /**
     * Shows the prompt only if every check passes in order, returning null at the first failure.
     * The checks are: counter not yet 2, at least SHOW_DELAY_MS since AUTO_CORRECT_INSTALL_TIME,
     * language 13, AR prediction on, AR auto-correct not already on, and a keyboard view with a
     * live window token. An unset install time reads as 0, so the elapsed time is huge and the
     * delay check passes.
     */
    public static Dialog createUpdateDialog(@NonNull LorrelixSoftKeyboard softKeyboard, int inputLanguage) {
        int showed = PrefsUtils.getInt(softKeyboard, "HAS_SHOW_AUTO_CORRECT_COMMIT", 0);
        if (2 == showed) {
            Logger.debug("TEST:", "已显示过");
            return null;
        }

        long updateTime = PrefsUtils.getLong(BaseApp.appContext, "AUTO_CORRECT_INSTALL_TIME", 0L);
        if (System.currentTimeMillis() - updateTime < SHOW_DELAY_MS) {
            Logger.debug("TEST:", System.currentTimeMillis() - updateTime + "");
            return null;
        }

        if (inputLanguage != 13) {
            Logger.debug("TEST:", "非主键盘");
            return null;
        }
        if (!PrefsUtils.getBoolean(softKeyboard, "IS_AR_PREDICT_OPEN", true)) {
            Logger.debug("TEST:", "当前语言已关闭候选词功能");
            return null;
        }
        if (PrefsUtils.getBoolean(softKeyboard, "IS_AUTO_CORRECT_COMMIT_OPEN_AR", false)) {
            Logger.debug("TEST:", "自动纠错已被主动打开");
            return null;
        }
        View inputView = softKeyboard.getKeyboardView();
        if (null == inputView) {
            return null;
        }
        // The dialog window is attached through this token; without a live binder the method gives
        // up rather than add the window.
        IBinder windowToken = inputView.getWindowToken();
        if (null == windowToken || !windowToken.isBinderAlive()) {
            return null;
        }
        DisplayMetrics metrics = softKeyboard.getResources().getDisplayMetrics();
        Dialog dialog = new Dialog(softKeyboard, R.style.AlertDialogStyle);
        View contentView = LayoutInflater.from(softKeyboard).inflate(R.layout.dialog_auto_correct_update, null);

        View correctContent = contentView.findViewById(R.id.correct_container);
        ViewGroup.LayoutParams layoutParams = correctContent.getLayoutParams();
        // The content is sized to 72% of the screen width; for example, 1080 px gives 777 px after
        // truncation.
        layoutParams.width = (int) (metrics.widthPixels * 0.72);
        correctContent.setLayoutParams(layoutParams);

        contentView.findViewById(R.id.correct_btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOkClicked(dialog, softKeyboard, v);
            }
        });

        contentView.findViewById(R.id.correct_btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEngineCancelClicked(softKeyboard, dialog, v);
            }
        });

        dialog.setContentView(contentView);
        // The window spans the full screen width and is typed as an attached dialog, owned by the
        // keyboard view's window token.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = metrics.widthPixels;
        params.token = windowToken;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(params);

        // FLAG_ALT_FOCUSABLE_IM flips the window's input-method focus behaviour relative to its
        // focusable state. Back presses and outside touches are disabled, so only the two buttons
        // close the dialog.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();

        // Both flags are written after show, so later calls exit early: through the counter check
        // here and, when not default-open, through the update check in showUpdateDialogIfNeeded.
        PrefsUtils.putBoolean(BaseApp.appContext, "IS_AUTO_CORRECT_UPDATE", true);
        PrefsUtils.putInt(softKeyboard, "HAS_SHOW_AUTO_CORRECT_COMMIT", 2);
        return dialog;

    }
}
