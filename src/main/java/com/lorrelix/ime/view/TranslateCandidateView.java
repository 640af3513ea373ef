/*
 * Runs an in-keyboard translation panel. The panel holds source and target language chips, a text
 * box that the keyboard types into, submit buttons, and a horizontal candidate strip used when the
 * source is "franco". init builds the views and must run before most other methods, because they
 * use the views and the keyboard it stores. reloadLanguages decides sourceLang and targetLang from
 * imeCode and TranslationHistory, and updateLanguageLabels and updateLayout then show them. A
 * submit passes the cleaned box text to translateText. translateText starts the first provider in
 * TranslateManager's candidate order, and retryTranslate and nextProvider move through the
 * remaining providers until handleResult gets non-empty text and commits it to the keyboard. The
 * static translating and inputEmpty flags, and the single disposable request, form the state these
 * steps share.
 */
package com.lorrelix.ime.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputConnection;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrelix.api.ApiClient;
import com.lorrelix.api.model.GboardTranslateNew;
import com.lorrelix.api.model.TranslateItem;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.QazaqConverter;
import com.lorrelix.baselibrary.utils.RxUtils;
import com.lorrelix.baselibrary.utils.StringUtils;
import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.baselibrary.utils.ViewHelper;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.common.util.ColorUtils;
import com.lorrelix.common.util.info.DeviceInfo;
import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.ime.enfr.EnFrManager;
import com.lorrelix.ime.font.FontManager;
import com.lorrelix.ime.lang.GlobalLangHelper;
import com.lorrelix.ime.statistics.StatisticsManager;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.keyboard.config.LanguageItem;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.skin.SkinnableView;
import com.lorrelix.softkeyboard.translate.TranslateLangView;
import com.lorrelix.softkeyboard.translate.TranslateManager;
import com.lorrelix.util.DpUtils;
import com.lorrelix.view.FocusChangeListener;
import com.lorrelix.view.KeyboardEditText;
import history.TranslationHistory;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Being a SkinnableView lets the skin system call applyTheme to recolour the panel. The class is
 * also the single click handler for the two language chips, the text box and both submit buttons,
 * and onClick tells them apart by view id.
 */
public class TranslateCandidateView extends FrameLayout implements
        SkinnableView, View.OnClickListener {
    /**
     * Set by applyTheme from the skin. It colours candidate text, the empty-list hint, the chip
     * outlines, tinted icons and the divider drawable.
     */
    private int textColor = Color.BLACK;

    private TextView sourceLanguageView, targetLanguageView;
    /**
     * Becomes true the first time updateLanguageLabels runs. hasSourceText reports nothing until
     * then.
     */
    private boolean labelsSet;
    private CandidateAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Painted by DividerDecoration between candidates. applyTheme replaces it with a textColor
     * fill at alpha 153 of 255, which is about 60% opacity.
     */
    private Drawable decorationDrawable = new ColorDrawable(Color.TRANSPARENT);
    private RecyclerView recyclerView;
    private ImageView leftConfirm, rightConfirm;
    private KeyboardEditText inputEditText;
    private ImageView directionButton;
    private ImageView closeButton;

    /**
     * True from the moment translateText locks the controls until handleResult succeeds or
     * retryTranslate runs out of providers. onEnterPressed ignores Enter while it is set. Because
     * it is static, every instance shares the one value.
     */
    public static boolean translating;
    private LorrelixSoftKeyboard keyboard;
    private Drawable backgroundDrawable;
    /**
     * Set at the start of init. The is-visible style queries check it first, so they never
     * dereference keyboard or the views before init has run.
     */
    private boolean initialized;
    private TextView emptyTextView;
    private int hintColor;
    private View divider;
    private Drawable submitDrawable;
    private boolean needsReload;
    private Drawable submitEmptyDrawable;
    private ProgressBar progressBar;
    private int toolBarTint;
    /**
     * Static flag that tracks whether the text box is empty. The text watcher updates it on every
     * edit, and setCursorVisible recomputes it.
     */
    public static boolean inputEmpty;
    /**
     * Layout code given through setCurrentImeCode. reloadLanguages uses it to choose default
     * languages and the TranslationHistory slot, and updateLayout uses it to choose the submit
     * side, the hint and the text alignment.
     */
    private int imeCode;
    /**
     * The one in-flight translation request. Each provider call disposes the previous request
     * before it stores a new one, and resetState disposes it, so a late response from an abandoned
     * request cannot commit text.
     */
    private Disposable disposable;
    private Context context;
    private String sourceLang;
    private String targetLang;
    /**
     * Set in translateText when TranslateManager has a retry host. On the first failure the same
     * provider is retried with retry=true, which moves the URL to that host, and the flag is
     * cleared; after that, failures move to the next provider.
     */
    private boolean fallbackTried;
    /**
     * Name of the provider that was started most recently. handleResult uses it to find the next
     * provider when a response comes back empty.
     */
    private String currentProvider;

    public TranslateCandidateView(@NonNull Context context) {
        this(context, null);
    }

    public TranslateCandidateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only stores the context. Views, the adapter and listeners are created later in init, so the
     * view is inert until init is called.
     */
    public TranslateCandidateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * Closes the language picker if it is showing. Does nothing when no picker has been built yet.
     */
    public void dismissDialog() {
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Inflates the panel layout without attaching it (attachToRoot false), caches each child view,
     * and sets up the adapter and listeners. It adds the layout as a child and applies the theme
     * last, because applyTheme touches every cached view and the empty view created by
     * getEmptyView.
     */
    public void init(LorrelixSoftKeyboard keyboard, FocusChangeListener focusChangeListener) {
        this.keyboard = keyboard;
        initialized = true;
        View inflate = LayoutInflater.from(context).inflate(R.layout.candidate_transliterate, this, false);
        recyclerView = inflate.findViewById(R.id.transliterate_recycler);

        closeButton = inflate.findViewById(R.id.transliterate_close);
        directionButton = inflate.findViewById(R.id.translate_direction);
        inputEditText = inflate.findViewById(R.id.translate_editText);
        leftConfirm = inflate.findViewById(R.id.translate_left_confirm);
        rightConfirm = inflate.findViewById(R.id.translate_right_confirm);
        sourceLanguageView = inflate.findViewById(R.id.source_language);
        targetLanguageView = inflate.findViewById(R.id.output_language);
        divider = inflate.findViewById(R.id.translate_divider);
        progressBar = inflate.findViewById(R.id.translate_progress);

        // The adapter starts with an empty list. The empty view stays on screen until setCandidate
        // supplies strings.
        adapter = new CandidateAdapter(R.layout.item_transliterate_candidate, new ArrayList<String>());
        adapter.setEmptyView(getEmptyView());
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(context);
        // A horizontal, reversed layout places item 0 at the right edge, and later items extend to
        // its left.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setReverseLayout(true);
        recyclerView.setLayoutManager(layoutManager);
        // Adds thin vertical separators between candidates. See DividerDecoration.
        recyclerView.addItemDecoration(new DividerDecoration());

        // The box gets the keyboard and the focus listener, so keys typed while it has focus go
        // into the box instead of the app's field.
        inputEditText.setFocusChangeListener(focusChangeListener);
        inputEditText.bindKeyboard(keyboard);
        sourceLanguageView.setOnClickListener(this);
        targetLanguageView.setOnClickListener(this);
        inputEditText.setOnClickListener(this);
        leftConfirm.setOnClickListener(this);
        rightConfirm.setOnClickListener(this);

        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit. An empty box resets the keyboard to its standard layout
                // and shows the empty submit icon on both sides. Any text shows the filled icon.
                // Both buttons are updated even though updateLayout hides one of them.
                if (TextUtils.isEmpty(inputEditText.getText().toString())) {
                    inputEmpty = true;
                    TranslateCandidateView.this.keyboard.resetStandardKeyboard();
                    leftConfirm.setImageDrawable(submitEmptyDrawable);
                    rightConfirm.setImageDrawable(submitEmptyDrawable);
                } else {
                    inputEmpty = false;
                    leftConfirm.setImageDrawable(submitDrawable);
                    rightConfirm.setImageDrawable(submitDrawable);
                }
            }
        });

        // The inflated layout is attached before applyTheme, which also sets this view's own
        // background.
        addView(inflate);
        applyTheme(context);
    }

    /**
     * True only when the panel is initialised, the keyboard's bottom view and this panel are both
     * visible, and at least one submit button is visible. In franco mode both buttons are GONE, so
     * the result is false.
     */
    public boolean isSubmitVisible() {
        return initialized && keyboard.isBottomViewVisible() && getVisibility() == VISIBLE
                && (rightConfirm.getVisibility() == VISIBLE || leftConfirm.getVisibility() == VISIBLE);
    }

    /**
     * Same visibility checks as isSubmitVisible, but true only when the source language is
     * "franco".
     */
    public boolean isFrancoActive() {
        return initialized && keyboard.isBottomViewVisible() && getVisibility() == VISIBLE
                && "franco".equals(sourceLang);

    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * True once labels have been set and the source chip shows non-empty text.
     */
    public boolean hasSourceText() {
        return labelsSet && initialized && sourceLanguageView != null && !TextUtils.isEmpty(sourceLanguageView.getText());
    }

    /**
     * Enter submits only when no request is running and the box has text. It also logs the
     * "EnterToSubmit" click before submitting.
     */
    public void onEnterPressed() {
        if (translating) {
            return;
        }
        if (inputEditText != null && !TextUtils.isEmpty(inputEditText.getText().toString())) {
            TranslateManager.getInstance().trackClick("EnterToSubmit");
            submit();
        }
    }

    public void hideCursor() {
        if (inputEditText == null) {
            return;
        }
        inputEditText.setCursorVisible(false);
    }

    /**
     * Takes one of two paths. If imeCode matches the current keyboard, the source is always that
     * keyboard's LanguageItem source, and the target comes from history. When the stored target
     * equals the source, the LanguageItem target is used instead: with an item of "kk"→"ru" and a
     * stored pair of ("kk","kk"), targetLang becomes "ru". The chosen pair is then saved back.
     * Otherwise, each listed imeCode has its own default pair and source rule, and any other code
     * takes both languages from history.
     */
    public void reloadLanguages() {
        needsReload = false;
        KeyboardConfig currentKeyboard = GlobalLangHelper.INSTANCE.getCurrentKeyboard();
        Pair<String, String> langs;
        if (imeCode == currentKeyboard.getImeCode()) {
            LanguageItem currentLang = currentKeyboard.getLanguageItem();
            langs = TranslationHistory.getInstance(context)
                    .getLanguages(imeCode, currentLang.getSourceCode(), currentLang.getTargetCode());
            sourceLang = currentLang.getSourceCode();
            if (langs.second != null && langs.second.equals(currentLang.getSourceCode())) {
                targetLang = currentLang.getTargetCode();
            } else {
                targetLang = langs.second;
            }
            TranslationHistory.getInstance(context)
                    .saveLanguages(imeCode, currentLang.getSourceCode(), targetLang);
        } else {
            switch (imeCode) {
                case 2:
                    langs = TranslationHistory.getInstance(context).getLanguages(imeCode, "en", "ar");
                    // For code 2, history can only keep "franco" as the source. Any other stored
                    // source falls back to "en".
                    if (!"franco".equals(langs.first)) {
                        sourceLang = "en";
                    } else {
                        sourceLang = langs.first;
                    }
                    break;
                case 13:
                    langs = TranslationHistory.getInstance(context).getLanguages(imeCode, "ar", "en");
                    sourceLang = "ar";
                    break;
                case 15:
                    langs = TranslationHistory.getInstance(context).getLanguages(imeCode, "fr", "ar");
                    sourceLang = "fr";
                    break;
                default:
                    langs = TranslationHistory.getInstance(context).getLanguages(imeCode, "ar", "en");
                    sourceLang = langs.first;
                    break;
            }
            // Only the target is taken from the history pair here. The source was fixed by the
            // switch above.
            if (langs != null) {
                targetLang = langs.second;
            }
        }
    }

    public void updateLanguageLabels() {
        labelsSet = true;
        // Maps each known source code to its label resource. A code with no branch leaves the
        // chip's previous text unchanged. The source and target lists differ; for example, "ja"
        // and "pt" appear only as targets.
        if ("ar".equals(sourceLang)) {
            sourceLanguageView.setText(R.string.translate_arabic);
        } else if ("en".equals(sourceLang)) {
            sourceLanguageView.setText(R.string.translate_english);
        } else if ("franco".equals(sourceLang)) {
            sourceLanguageView.setText(R.string.translate_franco);
        } else if ("fr".equals(sourceLang)) {
            sourceLanguageView.setText(R.string.translate_french);
        } else if ("kk".equals(sourceLang)) {
            sourceLanguageView.setText(R.string.translate_kazakh);
        } else if ("ru".equals(sourceLang)) {
            sourceLanguageView.setText(R.string.translate_russian);
        } else if ("tr".equals(sourceLang)) {
            sourceLanguageView.setText(R.string.translate_turkish);
        } else if ("fa".equals(sourceLang)) {
            sourceLanguageView.setText(R.string.translate_persian);
        } else if ("ko".equals(sourceLang)) {
            sourceLanguageView.setText(R.string.translate_korea);
        } else if ("es".equals(sourceLang)) {
            sourceLanguageView.setText(R.string.translate_spanish);
        } else if ("it".equals(sourceLang)) {
            sourceLanguageView.setText(R.string.translate_italian);
        } else if ("de".equals(sourceLang)) {
            sourceLanguageView.setText(R.string.translate_german);
        } else if ("az".equals(sourceLang)) {
            sourceLanguageView.setText(R.string.translate_azerbaijan);
        } else if ("zh".equals(sourceLang)) {
            sourceLanguageView.setText(R.string.translate_chinese);
        } else if ("uz".equals(sourceLang)) {
            sourceLanguageView.setText(R.string.translate_uzbek);
        } else if ("auto".equals(sourceLang)) {
            sourceLanguageView.setText(R.string.translate_uzbek);
        }
        // Target codes map to labels the same way. "qazaq" has its own label, and unmatched codes
        // keep the old text.
        if ("ar".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_arabic);
        } else if ("en".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_english);
        } else if ("fr".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_french);
        } else if ("de".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_german);
        } else if ("it".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_italian);
        } else if ("tr".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_turkish);
        } else if ("es".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_spanish);
        } else if ("ja".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_japan);
        } else if ("ko".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_korea);
        } else if ("zh".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_chinese);
        } else if ("ru".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_russian);
        } else if ("pt".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_portugal);
        } else if ("el".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_greece);
        } else if ("fa".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_persian);
        } else if ("fil".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_philippines);
        } else if ("az".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_azerbaijan);
        } else if ("kk".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_kazakh);
        } else if ("uz".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_uzbek);
        } else if ("auto".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_uzbek);
        } else if ("ky".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_kyrgyzstan);
        } else if ("tk".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_turkmen);
        } else if ("qazaq".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_qazaq);
        } else if ("id".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_indonesia);
        } else if ("hi".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_india);
        } else if ("ur".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_urdu);
        } else if ("ka".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_georgia);
        } else if ("bg".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_bulgaria);
        } else if ("th".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_thailand);
        } else if ("uk".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_ukraine);
        } else if ("pl".equals(targetLang)) {
            targetLanguageView.setText(R.string.translate_poland);
        }
    }

    public void updateLayout(boolean setCursorVisible) {
        // Franco mode types into the app's field, not the box. The box is therefore hidden and
        // cleared, its cursor is hidden, and composing is finished, while the candidate strip
        // takes its place.
        if ("franco".equals(sourceLang)) {
            recyclerView.setVisibility(VISIBLE);
            leftConfirm.setVisibility(GONE);
            rightConfirm.setVisibility(GONE);
            inputEditText.setVisibility(GONE);
            inputEditText.setText("");
            inputEditText.setCursorVisible(false);
            keyboard.finishComposing();
        } else {
            // Chooses the submit button side, the hint and the text alignment by imeCode. Codes 13
            // and 8 put submit on the left with right-aligned text. Codes 2 and 15 put it on the
            // right with left-aligned text. Other codes keep the previous settings.
            if (imeCode == 13) {
                leftConfirm.setVisibility(VISIBLE);
                rightConfirm.setVisibility(GONE);
                inputEditText.setHint(R.string.translate_hint_arabic);
                inputEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else if (imeCode == 8) {
                leftConfirm.setVisibility(VISIBLE);
                rightConfirm.setVisibility(GONE);
                inputEditText.setHint(R.string.translate_hint_arabic);
                inputEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else if (imeCode == 2) {
                leftConfirm.setVisibility(GONE);
                rightConfirm.setVisibility(VISIBLE);
                inputEditText.setHint(R.string.translate_hint_english);
                inputEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            } else if (imeCode == 15) {
                leftConfirm.setVisibility(GONE);
                rightConfirm.setVisibility(VISIBLE);
                inputEditText.setHint(R.string.translate_hint_french);
                inputEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            }
            // When the active keyboard is of this imeCode, its own isRtl flag and hint override
            // the per-code choice above.
            if (GlobalLangHelper.INSTANCE.isCurrentKeyboardType(imeCode)) {
                KeyboardConfig currentKeyboard = GlobalLangHelper.INSTANCE.getCurrentKeyboard();
                leftConfirm.setVisibility(currentKeyboard.isRtl() ? VISIBLE : GONE);
                rightConfirm.setVisibility(currentKeyboard.isRtl() ? GONE : VISIBLE);
                inputEditText.setGravity(Gravity.CENTER_VERTICAL | (currentKeyboard.isRtl() ? Gravity.RIGHT : Gravity.LEFT));
                inputEditText.setHint(currentKeyboard.getLanguageItem().getHint());
            }

            inputEditText.setVisibility(VISIBLE);
            recyclerView.setVisibility(GONE);
            // The cursor is only shown when the caller asks for it. The box and submit button stay
            // visible either way.
            if (setCursorVisible) {
                setCursorVisible(true);
            }
        }
    }

    @Override
    public void applyTheme(Context context) {
        // The background tries two skin drawables in turn and then falls back to the bundled
        // key_tool_bar resource, so a skin missing either image still gets a background.
        try {
            Drawable drawable = SkinManager.getDrawable(this.context, "bkg_font_help_title.png", 0);
            setBackground(drawable);
        } catch (Exception e) {
            try {
                Drawable drawable = SkinManager.getDrawable(this.context, "key_tool_bar", 0);
                setBackground(drawable);
            } catch (Exception e1) {
                setBackgroundResource(R.drawable.key_tool_bar);
            }
        }
        // Text colour comes from one of two skin colour keys, with black as the last fallback. The
        // default skin always uses black.
        textColor = SkinManager.getColorWithFallback("color_font_help_title",
                "color_tool_bar_tint", Color.BLACK);
        if (SkinManager.isDefault) {
            textColor = Color.BLACK;
        }
        // If the skin has no close image, the icon is tinted only for a non-black colour on a
        // non-default skin. Otherwise the bundled icon is restored and its tint cleared.
        try {
            Drawable closeIcon = SkinManager.getDrawable(this.context, "boom_text_image_close.png", 0);
            closeButton.setImageDrawable(closeIcon);
        } catch (Exception e) {
            if (textColor != Color.BLACK && !SkinManager.isDefault) {
                SkinManager.tintImageView(closeButton, textColor);
            } else {
                closeButton.setImageResource(R.drawable.font_helper_close);
                SkinManager.resetImageTint(closeButton);
            }
        }
        // Custom skins get transparent rounded chips outlined in textColor, with a drop arrow
        // tinted to match. The default skin uses the bundled chip background and colour, and the
        // default arrow tint.
        if (!SkinManager.isDefault) {
            SkinManager.tintImageView(directionButton, textColor);
            GradientDrawable drawableLeft = new GradientDrawable();
            drawableLeft.setCornerRadius(DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_16));
            drawableLeft.setStroke((int) DimenUtils.getDimension(R.dimen.d_1), textColor);
            drawableLeft.setColor(Color.TRANSPARENT);
            GradientDrawable drawableRight = new GradientDrawable();
            drawableRight.setCornerRadius(DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_16));
            drawableRight.setStroke((int) DimenUtils.getDimension(R.dimen.d_1), textColor);
            drawableRight.setColor(Color.TRANSPARENT);
            sourceLanguageView.setBackground(drawableLeft);
            targetLanguageView.setBackground(drawableRight);
            sourceLanguageView.setTextColor(textColor);
            targetLanguageView.setTextColor(textColor);
            Drawable arrow = this.context.getResources().getDrawable(R.drawable.translate_lang_drop);
            arrow = SkinManager.tintDrawable(arrow, textColor);
            sourceLanguageView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, arrow, null);
            targetLanguageView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, arrow, null);
        } else {
            SkinManager.resetImageTint(directionButton);
            sourceLanguageView.setBackgroundResource(R.drawable.translate_lang_bkg);
            targetLanguageView.setBackgroundResource(R.drawable.translate_lang_bkg);
            sourceLanguageView.setTextColor(this.context.getResources().getColor(R.color.default_translate_color));
            targetLanguageView.setTextColor(this.context.getResources().getColor(R.color.default_translate_color));
            Drawable arrow = this.context.getResources().getDrawable(R.drawable.translate_lang_drop);
            arrow = SkinManager.tintDefaultDrawable(arrow);
            sourceLanguageView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, arrow, null);
            targetLanguageView.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, arrow, null);
        }

        emptyTextView.setTextColor(textColor);
        decorationDrawable = new ColorDrawable(textColor);
        // Alpha 153 of 255 gives the candidate separators 60% opacity.
        decorationDrawable.setAlpha(153);
        // Hint colour and divider colour are both derived from textColor with the 153 alpha value
        // passed to ColorUtils.withAlpha.
        hintColor = ColorUtils.withAlpha(textColor, 153.0F);
        divider.setBackgroundColor(hintColor);
        toolBarTint = SkinManager.getColor("color_tool_bar_tint", Color.TRANSPARENT);
        // The progress spinner uses the skin's translate colour when there is one, and textColor
        // otherwise. SRC_IN keeps the spinner's shape but replaces its colour.
        progressBar.getIndeterminateDrawable().setColorFilter(SkinManager.getColor("color_translate_progress"
                , textColor), PorterDuff.Mode.SRC_IN);

        inputEditText.setHintTextColor(hintColor);
        inputEditText.setTextColor(textColor);
        // On a custom skin without its own empty-submit image, the bundled icon is tinted with
        // hintColor. Otherwise the skin image is used, falling back to the bundled resource.
        if (!SkinManager.hasSkinResource(this.context, "ic_translate_normal.png") && !SkinManager.isDefault) {
            Drawable submitEmpty = this.context.getResources().getDrawable(R.drawable.translate_submit_empty);
            submitEmpty = SkinManager.tintDrawable(submitEmpty, hintColor);
            submitEmptyDrawable = submitEmpty;
        } else {
            submitEmptyDrawable = SkinManager.getDrawable(this.context, "ic_translate_normal.png"
                    , R.drawable.translate_submit_empty);
        }
        // The filled submit icon is tinted with textColor only on a non-default, non-black skin
        // that lacks its own submit image.
        if (!SkinManager.isDefault && textColor != Color.BLACK && SkinManager.getCurrentSkin() != null
                && !SkinManager.hasSkinResource(this.context, "ic_translate_submit.png")) {
            Drawable submit = this.context.getResources().getDrawable(R.drawable.translate_submit_not_empty);
            submit = SkinManager.tintDrawable(submit, textColor);
            submitDrawable = submit;
        } else {
            submitDrawable = SkinManager.getDrawable(this.context, "ic_translate_submit.png"
                    , R.drawable.translate_submit_not_empty);
        }
        // The text watcher only runs on edits, so the submit icons are refreshed here to match the
        // box's current content under the new theme.
        if (TextUtils.isEmpty(inputEditText.getText().toString())) {
            leftConfirm.setImageDrawable(submitEmptyDrawable);
            rightConfirm.setImageDrawable(submitEmptyDrawable);
        } else {
            leftConfirm.setImageDrawable(submitDrawable);
            rightConfirm.setImageDrawable(submitDrawable);
        }
    }

    /**
     * Gives the keyboard an InputConnection into the panel's box. Returns null before init.
     */
    public InputConnection getKeyboardEditTextConnection() {
        if (inputEditText != null) {
            return inputEditText.getBaseInputConnection();
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.translate_editText:
                // Tapping the unfocused box resets the keyboard's candidate controller and focuses
                // the box. A tap on an already focused box does nothing here.
                if (!KeyboardEditText.getIsFocus()) {
                    keyboard.getCandidateController().reset();
                    setCursorVisible(true);
                }
                break;
            case R.id.source_language:
                TranslateManager.getInstance().trackClick("SelectLanguage_Source");
                showLanguagePicker(true);
                break;
            case R.id.output_language:
                TranslateManager.getInstance().trackClick("SelectLanguage_Target");
                showLanguagePicker(false);
                break;
            case R.id.translate_left_confirm:
            case R.id.translate_right_confirm:
                TranslateManager.getInstance().trackClick("Submit");
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * The picker that is currently open, kept so dismissDialog and the picker callbacks can close
     * it.
     */
    AlertDialog dialog;
    /**
     * Computed on first use as screen width divided by 1.5 (a 1080 px screen gives 720) and reused
     * for later pickers.
     */
    private int dialogWidth;

    /**
     * Builds a picker around TranslateLangView and shows it. The picker is reused through the
     * dialog field, and any earlier picker is dismissed first. Nothing happens until a keyboard
     * has been set.
     */
    private void showLanguagePicker(boolean isSource) {
        if (keyboard == null) {
            return;
        }
        dismissDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        View languageView = LayoutInflater.from(context).inflate(R.layout.view_translate_lang, null);
        TranslateLangView translateLangView = (TranslateLangView) languageView;
        translateLangView.setOnCodeSelectListener(new TranslateLangView.OnCodeSelectListener() {
            @Override
            public void onCodeSelect(String code, String language) {
                // The source is read after applyLanguage changes it, so saveTranslation stores
                // the chosen source with the target.
                applyLanguage(isSource, code, language);
                String previous = sourceLang;
                updateLayout(true);
                if (isSource) {
                    // Decides what to save after a source change. Choosing "ar" on codes 2 or 15
                    // saves nothing. Choosing "franco" on codes 13 or 15 stores franco→ar under
                    // code 2. Every other source choice is saved under the current imeCode.
                    if ((imeCode != 2 && imeCode != 15) || !"ar".equals(code)) {
                        if ((imeCode == 13 || imeCode == 15) && "franco".equals(code)) {
                            TranslationHistory.getInstance(context)
                                    .saveLanguages(2, "franco", "ar");
                        } else {
                            saveTranslation(previous);
                        }
                    }
                    // Choosing "en" on codes 13 or 15 resets code 2's stored pair from franco back
                    // to en→ar, so code 2 no longer restores franco.
                    if ((imeCode == 13 || imeCode == 15)
                            && "en".equals(code) && "franco".equals(TranslationHistory.getInstance(context)
                            .getLanguages(2, "en", "ar").first)) {
                        TranslationHistory.getInstance(context)
                                .saveLanguages(2, "en", "ar");
                    }
                    // Entering franco clears the box and cancels any running request, because the
                    // box is hidden in that mode.
                    if (isSource && "franco".equals(code)) {
                        resetState();
                    }
                } else {
                    saveTranslation(previous);
                }
                TranslateManager.getInstance().trackSelectLanguage(sourceLang, targetLang);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Only a source change switches the keyboard's candidate language, and it uses the
                // chosen code.
                if (isSource) {
                    keyboard.switchCandidateLanguage(code);
                }
            }

            @Override
            public void onDismiss() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // The picker is told which side it edits, the current pair and imeCode, and it reports the
        // selection through onCodeSelect.
        translateLangView.setup(sourceLang, targetLang, isSource, imeCode);
        builder.setView(languageView);
        dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wmLayoutParams = window.getAttributes();
        // The dialog is shown from the keyboard's window. Attaching it to the keyboard view's
        // window token with TYPE_APPLICATION_ATTACHED_DIALOG makes it a sub-window of the
        // keyboard.
        wmLayoutParams.token = keyboard.getKeyboardView().getWindowToken();
        wmLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        wmLayoutParams.gravity = Gravity.CENTER;
        // FLAG_ALT_FOCUSABLE_IM keeps the dialog's window from being treated as a text input
        // target for the input method.
        window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.show();
        ViewHelper.adjust(languageView);
        try {
            // The width override is skipped for one device brand. Any exception while measuring
            // the screen is ignored, and the dialog keeps its default width.
            if (!"meizu".equals(Build.BRAND.toLowerCase())) {
                if (dialogWidth <= 0) {
                    dialogWidth = (int) (DpUtils.getScreenWidth(context) / 1.5);
                }
                wmLayoutParams.width = dialogWidth;
            }
        } catch (Exception e) {

        }

        // Width changes are applied after show(), through the same attributes object that carries
        // the token and type set earlier.
        window.setAttributes(wmLayoutParams);
    }

    /**
     * Updates the field and chip text for one side. Picking "franco" as the source also forces the
     * target to "ar" and relabels the target chip.
     */
    private void applyLanguage(boolean isSource, String code, String language) {
        if (isSource) {
            sourceLang = code;
            sourceLanguageView.setText(language);
            if ("franco".equals(code)) {
                targetLang = "ar";
                targetLanguageView.setText(R.string.translate_arabic);
            }
        } else {
            targetLang = code;
            targetLanguageView.setText(language);
        }
    }

    /**
     * Saves the given source together with the current target under imeCode.
     */
    private void saveTranslation(String previousSource) {
        TranslationHistory.getInstance(context).saveLanguages(imeCode, previousSource, targetLang);
    }

    /**
     * Does nothing before init. Otherwise it replaces the list contents, and null simply empties
     * the list. Scrolling to position 0 brings the first candidate to the right edge of the
     * reversed strip.
     */
    public void setCandidate(List<String> candidates) {
        if (!initialized) {
            return;
        }
        if (adapter != null) {
            adapter.getData().clear();
            if (candidates != null) {
                adapter.addData(candidates);
            } else {
                adapter.notifyDataSetChanged();
            }
            if (recyclerView != null) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Creates the one-line hint shown when there are no candidates and keeps it in emptyTextView,
     * so applyTheme can recolour it later. Text size 16 is in sp, the unit TextView uses by
     * default.
     */
    private View getEmptyView() {
        emptyTextView = new TextView(context);
        int horizontalPadding = (int) DimenUtils.getDimension(com.lorrelix.baselibrary.R.dimen.d_10);
        emptyTextView.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        emptyTextView.setAlpha(0.6f);
        emptyTextView.setMaxLines(1);
        emptyTextView.setTextColor(textColor);
        emptyTextView.setTextSize(16);
        emptyTextView.setText("اكتب فرانكو، يتحول عربي");
        emptyTextView.setGravity(Gravity.CENTER_VERTICAL);
        RecyclerView.LayoutParams layoutParams =
                new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
        emptyTextView.setLayoutParams(layoutParams);
        return emptyTextView;
    }

    public void setCurrentImeCode(int code) {
        imeCode = code;
    }

    public void setCursorVisible(boolean focus) {
        if (inputEditText != null) {
            // Shows the cursor and takes focus. The text is black with the default skin or when
            // the skin has no tool bar tint, and textColor otherwise.
            inputEditText.setCursorVisible(true);
            inputEditText.requestFocus();
            if (toolBarTint == Color.TRANSPARENT || SkinManager.isDefault) {
                inputEditText.setTextColor(Color.BLACK);
            } else {
                inputEditText.setTextColor(textColor);
            }
            // Recomputes inputEmpty, because focusing the box does not trigger the text watcher.
            inputEmpty = TextUtils.isEmpty(inputEditText.getText().toString());
        }
    }

    /**
     * Installs the listener only when both it and the close button exist, so calling before init
     * has no effect.
     */
    public void setOnCloseListener(OnClickListener onClickListener) {
        if (onClickListener != null && closeButton != null) {
            closeButton.setOnClickListener(onClickListener);
        }
    }

    public void setOnTextClickListener(BaseQuickAdapter.OnItemClickListener onItemClickListener) {
        if (onItemClickListener != null && adapter != null) {
            adapter.setOnItemClickListener(onItemClickListener);
        }
    }

    @Override
    public void setVisibility(int vis) {
        // visChange is measured before super.setVisibility changes the value.
        boolean visChange = vis != getVisibility();
        super.setVisibility(vis);
        if (vis == View.VISIBLE) {
            if (visChange) {
                // The English/French mode is saved only on a real change to visible, so repeated
                // VISIBLE calls do not overwrite it. The open state is written to preferences on
                // every call.
                EnFrManager.getInstance().setSavedMode(EnFrManager.getInstance().getCurrentMode());
            }
            PrefsUtils.putBoolean(context, "MINI_SETTING_GOOGLE_TRANSLATE_OPEN", true);
        } else {
            PrefsUtils.putBoolean(context, "MINI_SETTING_GOOGLE_TRANSLATE_OPEN", false);
            // When the panel hides and the English/French mode differs from the one saved on
            // opening, the keyboard is toggled once to restore it. Posting runs the toggle after
            // the current visibility change finishes.
            if (EnFrManager.getInstance().getCurrentMode() != EnFrManager.getInstance().getSavedMode()) {
                post(TranslateCandidateView.this::refreshKeyboard);
            }
        }
    }

    /**
     * Toggles the keyboard's English/French mode once. Does nothing when no keyboard has been set.
     */
    private void refreshKeyboard() {
        if (keyboard != null) {
            keyboard.toggleEnglishFrench();
        }
    }

    /**
     * Greys the box text and hides its cursor. The box stays enabled.
     */
    public void setDisabledStyle() {
        if (inputEditText == null) {
            return;
        }
        inputEditText.setCursorVisible(false);
        inputEditText.setTextColor(Color.GRAY);
    }

    /**
     * Binds one string per row. The font comes from FontManager and the colour from textColor,
     * both read when the row is bound, so rows bound after applyTheme use the new colour.
     */
    private class CandidateAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        public CandidateAdapter(@Nullable int layoutResId, List<String> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            helper.setText(R.id.item_transliterate_tv, item);
            ((TextView) helper.getView(R.id.item_transliterate_tv)).setTypeface(FontManager.getInstance().getTypeface());
            helper.setTextColor(R.id.item_transliterate_tv, textColor);

        }
    }

    /**
     * Draws a 1 px vertical line beside each on-screen child except the first, spanning the middle
     * half of the strip's height. With a height of 48, top is 12 and bottom is 36. With the
     * reversed layout used here, the line sits at the child's right edge minus its right margin.
     */
    private class DividerDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            final int top = parent.getHeight() / 4;
            final int bottom = parent.getHeight() * 3 / 4;
            final int childCount = parent.getChildCount();
            for (int i = 1; i < childCount; i++) {
                View child1 = parent.getChildAt(i);
                RecyclerView.LayoutParams params =
                        (RecyclerView.LayoutParams) child1.getLayoutParams();
                final int left;
                final int right;
                if (!layoutManager.getReverseLayout()) {
                    left = child1.getLeft() + params.leftMargin;
                    right = left + 1;
                } else {
                    right = child1.getRight() - params.rightMargin;
                    left = right - 1;
                }
                decorationDrawable.setBounds(left, top, right, bottom);
                decorationDrawable.draw(c);
            }
        }
    }

    /**
     * Cancels the running request, re-enables the box and both submit buttons, clears the box,
     * hides the spinner and clears translating. Each view is null-checked, so it can run before
     * init.
     */
    public void resetState() {
        if (null != disposable) {
            RxUtils.dispose(disposable);
        }
        if (null != inputEditText) {
            inputEditText.setEnabled(true);
            inputEditText.setText("");
        }
        if (null != leftConfirm) {
            leftConfirm.setEnabled(true);
        }
        if (null != rightConfirm) {
            rightConfirm.setEnabled(true);
        }
        if (null != progressBar) {
            progressBar.setVisibility(GONE);
        }
        translating = false;
    }

    private void submit() {
        String text = inputEditText.getText().toString();
        // Newlines become spaces before StringUtils.clean runs, so "good\nmorning" is sent as
        // "good morning".
        if (!TextUtils.isEmpty(text)) {
            text = StringUtils.clean(text.replace("\n", " "));
        }
        // The keyboard is notified of every submit, including one with an empty box. Nothing else
        // happens when the text is empty.
        keyboard.onTranslateSubmit();
        if (!TextUtils.isEmpty(text)) {
            if (keyboard.getCandidateController() != null) {
                keyboard.getCandidateController().setState(0, false);
            }
            TranslateManager.getInstance().trackSubmit(sourceLang, targetLang, text.length());
            // When TranslateManager reports the service unavailable, a toast is shown and no
            // request is made, so the controls are never locked.
            if (TranslateManager.getInstance().isUnavailable()) {
                ToastUtils.show(context, R.string.translate_current_not_available);
            } else {
                translateText(text);
            }
        }
    }

    /**
     * Locks the box and both submit buttons and shows the spinner, then starts the first provider.
     * Every provider call receives the target code, adjusted for the service, as sl.
     */
    private void translateText(final String s) {
        try {
            translating = true;
            leftConfirm.setEnabled(false);
            rightConfirm.setEnabled(false);
            inputEditText.setEnabled(false);
            progressBar.setVisibility(VISIBLE);
            String sl = targetLang;
            // The target code is adjusted for the service: "zh" is sent as "zh-CN" and "fil" as
            // "tl".
            if ("zh".equals(sl)) {
                sl = "zh-CN";
            }
            if ("fil".equals(targetLang)) {
                sl = "tl";
            }
            final String translatorHost = TranslateManager.getInstance().getCandidateOrder();
            final String[] trans = translatorHost.split(",");
            final String firstCandidate;
            // The order string is split on commas. For "custom,google,old" the first provider is
            // "custom". An empty string splits into one empty element and defaults to "google". A
            // first name that is not recognised starts "old".
            if (trans.length > 0 && !TextUtils.isEmpty(trans[0])) {
                firstCandidate = trans[0];
            } else {
                firstCandidate = "google";
            }
            fallbackTried = !TextUtils.isEmpty(TranslateManager.getInstance().getRetryHost());

            if ("custom".equals(firstCandidate)) {
                translateCustom(s, sl, false, false);
            } else if ("old".equals(firstCandidate)) {
                translateOld(s, sl, false, false);
            } else if ("google".equals(firstCandidate)) {
                translateGoogle(s, sl, false, false);
            } else {
                translateOld(s, sl, false, false);
            }

        } catch (Exception ignore) {
        }
    }

    private void translateGoogle(final String s, final String sl, final boolean onlyApi, final boolean retry) {
        // Disposes the earlier request before this one is stored in disposable.
        RxUtils.dispose(disposable);
        currentProvider = "google";
        final String api = "https://translation.googleapis.com/language/translate/v2";
        final String key = "YOUR_API_KEY";
        String sourceLang = this.sourceLang;
        // A source of "auto" is sent as null, so the service detects the language itself.
        if ("auto".equals(sourceLang)) {
            sourceLang = null;
        }
        final long start = System.currentTimeMillis();
        // Calls the Cloud Translation v2 endpoint with the target, plain-text format, the text and
        // the source. The request runs on the io scheduler, fails after 6 seconds, and delivers
        // its result on the main thread.
        RxUtils.add(disposable = ApiClient.getApi().translateCloud(api, key, sl, "text", s, sourceLang)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .timeout(6, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<GboardTranslateNew>() {

                    @Override
                    public void onNext(GboardTranslateNew response) {
                        try {
                            List<GboardTranslateNew.DataBean.TranslationsBean> translations =
                                    response.getData().getTranslations();
                            if (null != translations) {
                                StringBuilder commentText = new StringBuilder();
                                for (int i = 0; i < translations.size(); i++) {
                                    final String translatedText = translations.get(i).getTranslatedText();
                                    // All returned pieces are joined in order. Empty pieces and
                                    // the literal string "null" are skipped, so a response with
                                    // only such pieces reaches handleResult as empty and is
                                    // treated as a failure.
                                    if (!TextUtils.isEmpty(translatedText) && !"null".equals(translatedText)) {
                                        commentText.append(translatedText);
                                    }
                                }
                                String content = commentText.toString();
                                handleResult(content, s, onlyApi, start, sl, "");
                            } else {
                                // A missing translations list takes the same failure path as an
                                // error. An exception thrown while reading the response is also
                                // routed to onError.
                                if (fallbackTried) {
                                    retryTranslate(s, start, "google", sl, onlyApi, true, "");
                                    fallbackTried = false;
                                } else {
                                    retryTranslate(s, start, nextProvider("google"), sl, onlyApi, false, "");
                                }
                            }
                        } catch (Exception e) {
                            onError(e);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The first failure retries google with retry=true when fallbackTried is
                        // set. Later failures move to the provider after "google" in the order, or
                        // end the chain if there is none.
                        if (fallbackTried) {
                            retryTranslate(s, start, "google", sl, onlyApi, true, "");
                            fallbackTried = false;
                        } else {
                            retryTranslate(s, start, nextProvider("google"), sl, onlyApi, false, "");
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

    }

    private void translateOld(final String s, final String sl, boolean onlyApi, boolean retry) {
        currentProvider = "old";

        // Builds a full GET URL by hand. The source field goes in sl, the sl parameter (holding
        // the target) goes in tl, the token comes from TranslateManager.generateToken, and the
        // text is URL-encoded as UTF-8 in q. An exception while building is ignored.
        StringBuilder sb = new StringBuilder();
        try {
            sb.append(buildUrl(retry));
            sb.append("?client=");
            sb.append("webapp");
            sb.append("&sl=");
            sb.append(sourceLang);
            sb.append("&tl=");
            sb.append(sl);
            sb.append("&hl=");
            sb.append("en");
            sb.append("&dt=at&dt=bd&dt=ex&dt=ld&dt=md&dt=qca&dt=rw");
            sb.append("&dt=rm&dt=ss&dt=t&ie=UTF-8&oe=UTF-8&otf=2&ssel=0&tsel=0&kc=1&tk=");
            sb.append(TranslateManager.getInstance().generateToken(s));
            sb.append("&q=");
            sb.append(URLEncoder.encode(s, "utf-8"));
        } catch (Exception ignore) {
        }
        // The earlier request is disposed only now, after the URL has been built.
        RxUtils.dispose(disposable);
        final long start = System.currentTimeMillis();
        // The suffix is non-empty only for retry requests, and it is passed to tracking with the
        // result.
        final String suffix = getRetrySuffix(retry);
        // The raw response is parsed into a string by TranslateManager.parseTranslation on the io
        // thread. A 6-second timeout and an error send the request to the same retry or
        // next-provider path as google.
        RxUtils.add(disposable = ApiClient.getApi().requestText(sb.toString())
                .map(TranslateManager::parseTranslation)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .timeout(6, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(@NonNull String content) {
                        handleResult(content, s, onlyApi, start, sl, suffix);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (fallbackTried) {
                            retryTranslate(s, start, "old", sl, onlyApi, true, suffix);
                            fallbackTried = false;
                        } else {
                            retryTranslate(s, start, nextProvider("old"), sl, onlyApi, false, suffix);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void translateCustom(final String s, final String sl, final boolean onlyApi, final boolean retry) {
        RxUtils.dispose(disposable);
        currentProvider = "custom";
        final long start = System.currentTimeMillis();
        final String suffix = getRetrySuffix(retry);
        // Calls the same endpoint through translateSingle, with the fixed query values given as
        // arguments, the text, the source field and the target. It waits up to 10 seconds instead
        // of 6, and its failure handling matches the other providers.
        RxUtils.add(disposable = ApiClient.getApi().translateSingle(buildUrl(retry), "gtx", "ss", "rw", "ex", "md",
                "t", "qca", "ld", "UTF-8", "Utf-8", s, sourceLang, sl)
                .map(TranslateManager::parseTranslation)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableObserver<String>() {
                    @Override
                    public void onNext(@NonNull String content) {
                        handleResult(content, s, onlyApi, start, sl, suffix);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (fallbackTried) {
                            retryTranslate(s, start, "custom", sl, onlyApi, true, suffix);
                            fallbackTried = false;
                        } else {
                            retryTranslate(s, start, nextProvider("custom"), sl, onlyApi, false, suffix);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    private void retryTranslate(String s, long start, String sldtrans, String sl, boolean onlyApi, boolean retry, String suffix) {
        // An empty or null provider name means the order is exhausted. The failure is tracked, a
        // toast is shown, and the box, the buttons and the spinner are restored. For example, with
        // order "google,custom", a google failure moves to custom, and a custom failure leads
        // here.
        if (TextUtils.isEmpty(sldtrans)) {
            TranslateManager.getInstance().trackRequestResult(true, false,
                    sourceLang, targetLang, System.currentTimeMillis() - start, suffix);
            ToastUtils.show(context, R.string.translate_need_fail_toast);
            inputEditText.setEnabled(true);
            inputEditText.requestFocus();
            leftConfirm.setEnabled(true);
            rightConfirm.setEnabled(true);
            progressBar.setVisibility(GONE);
            translating = false;
        } else {
            // Starts the named provider and passes on the retry flag, which selects the retry host
            // in buildUrl for custom and old.
            if ("google".equals(sldtrans)) {
                translateGoogle(s, sl, onlyApi, retry);
            } else if ("custom".equals(sldtrans)) {
                translateCustom(s, sl, onlyApi, retry);
            } else if ("old".equals(sldtrans)) {
                translateOld(s, sl, onlyApi, retry);
            }
        }

    }

    private void handleResult(String content, String src, boolean onlyApi, long start, String sl, String suffix) {
        // An empty result counts as a failure and moves to the provider after the one that
        // returned it. When that was the last provider in the order, the chain ends.
        if (TextUtils.isEmpty(content)) {
            retryTranslate(src, start, nextProvider(currentProvider), sl, onlyApi, false, suffix);
        } else {
            // The text is run through QazaqConverter only when onlyApi is set.
            if (onlyApi) {
                content = QazaqConverter.convert(content);
            }
            // The translation is committed with a trailing space, the box is cleared and
            // refocused, and the controls are unlocked before tracking and reporting.
            keyboard.commitTextWithSpace(content);
            inputEditText.setEnabled(true);
            inputEditText.requestFocus();
            inputEditText.setText("");
            leftConfirm.setEnabled(true);
            rightConfirm.setEnabled(true);
            progressBar.setVisibility(GONE);
            translating = false;
            TranslateManager.getInstance().trackRequestResult(true, true, sourceLang,
                    targetLang, System.currentTimeMillis() - start, suffix);
            // Reports the original text and the committed translation, tagged as successful.
            reportTranslation(sourceLang, targetLang, true, src, content);
        }
    }

    /**
     * Returns the name after item in the current candidate order. For "google,custom,old",
     * "custom" gives "old", while "old" gives null and an unknown name gives null. Any exception
     * also gives null, which ends the retry chain.
     */
    @Nullable
    private String nextProvider(String item) {
        try {
            final String order = TranslateManager.getInstance().getCandidateOrder();
            final List<String> list = Arrays.asList(order.split(","));
            final int index = list.indexOf(item);
            if (index == -1) {
                return null;
            }
            if (index == list.size() - 1) {
                return null;
            }
            return list.get(index + 1);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A retry uses TranslateManager's retry suffix. A first attempt uses an empty suffix.
     */
    private String getRetrySuffix(boolean retry) {
        return retry ? TranslateManager.getInstance().getRetrySuffix() : "";
    }

    private String buildUrl(boolean retry) {
        final String url;
        // A retry always uses the retry host. A first attempt uses the configured host, or
        // translate.google.com when none is set. The path is /translate_a/single in every case.
        if (retry) {
            url = "https://" + TranslateManager.getInstance().getRetryHost() + "/translate_a/single";
        } else {
            String host = TranslateManager.getInstance().getHost();
            if (!TextUtils.isEmpty(host)) {
                url = "https://" + host + "/translate_a/single";
            } else {
                url = "https://translate.google.com/translate_a/single";
            }
        }
        return url;
    }

    private void reportTranslation(String sourceLang, String targetLang, boolean success,
                                   String xn, String ga) {
        // Builds a single item with both languages, a "ga" or "xn" tag chosen by success, the
        // source text, the result, an app version string and the device id. It is sent to
        // StatisticsManager as a one-item list.
        TranslateItem translateItem = new TranslateItem(sourceLang, targetLang,
                success ? "ga" : "xn", xn, ga,
                "1.18.142", DeviceInfo.getDeviceId(BaseApp.instance));
        List<TranslateItem> list = new ArrayList<>();
        list.add(translateItem);
        StatisticsManager.getInstance().reportTranslations(false, list);
    }

    /**
     * Greys out the box, hides its cursor, empties it, and resets the keyboard's selection when a
     * keyboard is set.
     */
    public void clearInput() {
        if (inputEditText == null) {
            return;
        }

        setDisabledStyle();
        inputEditText.setText("");
        if (keyboard != null) {
            keyboard.resetSelection();
        }
    }

    /**
     * Set through setTranslateActive and cleared by close. isOpen and isInputFocused both require
     * it.
     */
    private boolean translateActive;

    /** The source is Franco: English letters typed in the app's field become Arabic candidates. */
    public boolean isEnTranslate() {
        return "franco".equals(sourceLang);
    }

    /** In Franco mode the keys type into the app's field; otherwise into the panel's box. */
    public boolean isOriginalInput() {
        return isEnTranslate();
    }

    /**
     * True when the panel is initialised, itself visible, and the keyboard's bottom view is
     * visible.
     */
    public boolean isShowing() {
        return initialized && getVisibility() == VISIBLE && keyboard.isBottomViewVisible();
    }

    public boolean isOpen() {
        return translateActive && isShowing();
    }

    /**
     * True only while translation is active, a KeyboardEditText holds focus, and the source is not
     * franco, so keys should go to the box.
     */
    public boolean isInputFocused() {
        return translateActive && KeyboardEditText.getIsFocus() && !isOriginalInput();
    }

    /**
     * Replaces the keyboard reference without rebuilding any views.
     */
    public void setListener(LorrelixSoftKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    public void setTranslateActive(boolean active) {
        translateActive = active;
    }

    /** Closes the panel: the box is cleared and the keys type into the app's field again. */
    public void close() {
        // Order matters here. The active flag is cleared first, resetState cancels any request and
        // clears the box, focus is released, and hiding last triggers setVisibility's
        // English/French mode restore.
        translateActive = false;
        resetState();
        KeyboardEditText.setFocus(false);
        setVisibility(GONE);
    }
}
