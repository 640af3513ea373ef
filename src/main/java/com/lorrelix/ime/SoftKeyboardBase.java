/*
 * Forms the abstract base of the input method service. It builds the keyboard root view, makes
 * this service the listener of the keyboard, candidate and side views, restores the saved skin and
 * sets up key sound from preferences. It also runs a floating mode: when FloatingKeyboardHelper
 * reports floating, extra controls from a second layout are moved into the root view. The keyboard
 * container is then placed from stored per-orientation margins and width, and the touchable insets
 * shrink to the keyboard and its handles. Floating methods read views set by onCreateInputView, so
 * that method must run first; lineTop doubles as the marker that the floating controls are
 * attached.
 */
package com.lorrelix.ime;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.lorrelix.api.model.QuickInfo;
import com.lorrelix.baselibrary.SoftKeyboardContext;
import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.FeedInfoUtils;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.ScreenUtil;
import com.lorrelix.baselibrary.utils.SimpleSeekBarListener;
import com.lorrelix.baselibrary.utils.ViewHelper;
import com.lorrelix.baselibrary.utils.WindowHelper;
import com.lorrelix.ime.view.InputHelperView;
import com.lorrelix.ime.view.KeyboardViewContainerView;
import com.lorrelix.ime.view.TranslateCandidateView;
import com.lorrelix.keyboard.KeyboardActionListener;
import com.lorrelix.keyboard.KeyboardLayout;
import com.lorrelix.keyboard.KeyboardSizeHelper;
import com.lorrelix.keyboard.KeyboardView;
import com.lorrelix.keyboard.floating.FloatingKeyboardHelper;
import com.lorrelix.keyboard.led.LedManager;
import com.lorrelix.pic.combine.EmojiCombineLayout;
import com.lorrelix.pic.emoji.EmojiSearchView;
import com.lorrelix.puick.quick.QuickUtilKt;
import com.lorrelix.softkeyboard.LatinKeyboardLayout;
import com.lorrelix.softkeyboard.replacefont.FontHelperView;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinHelper;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.toolbar.QuickToolContainer;
import com.lorrelix.util.KeyboardHeight;
import com.lorrelix.util.SerializeUtil;
import com.lorrelix.view.candidate.CustomCandidateView;
import com.lorrelix.view.common.LabelView;

import java.util.Arrays;
import java.util.List;

import startup.StartupHelper;

/**
 * In onCreateInputView this service registers itself as listener on the keyboard view, the
 * candidate view, the four side images and the Latin layout's symbol clicks, and it is its own
 * LifecycleOwner through lifecycleRegistry.
 */
public abstract class SoftKeyboardBase extends SoftKeyboardContext implements KeyboardActionListener, CustomCandidateView.ItemClickListener,
        View.OnClickListener, CustomCandidateView.CandidateListener, KeyboardLayout.SymbolClickListener, LifecycleOwner {

    protected CustomCandidateView candidateView;
    /**
     * Root of the inflated keyboard layout; replaced on every onCreateInputView, and the floating
     * controls are added to it as direct children.
     */
    private ViewGroup rootView;
    protected QuickToolContainer quickToolContainer;
    private KeyboardView keyboardView;
    private InputMethodManager inputMethodManager;
    /**
     * Floating-mode controls, looked up only in setupFloatingControls; they stay null until the
     * floating layout has been added, so code that touches them checks lineTop or keyboardImage
     * first.
     */
    private ImageView keyboardImage, floatClose, floatAlpha, scaleTopRight, scaleTopLeft, scaleBottomLeft, scaleBottomRight, scaleTop,
            scaleLeft, scaleRight;
    protected KeyboardViewContainerView keyboardContainer;
    protected EmojiSearchView emojiSearchView;
    protected EmojiCombineLayout emojiCombineLayout;


    protected View topCandidate;
    /**
     * Non-null only after addFloatingLayout has run for the current rootView, so
     * ensureFloatingLayout and applyFloatingTheme use it as the "floating controls present" flag.
     */
    private View lineTop;
    protected View nightFrame;
    protected boolean nightMode;
    protected View leftHandDivider, rightHandDivider;
    protected Guideline leftGuideline, rightGuideline;
    protected ImageView leftNavImage, leftFullImage, rightNavImage, rightFullImage;
    protected FontHelperView fontHelperView;
    protected TranslateCandidateView translateCandidateView;
    protected InputHelperView inputHelperView;
    /**
     * The window's android.R.id.content view, looked up lazily and cached by several methods; its
     * alpha carries the floating transparency.
     */
    protected ViewGroup contentView;
    private static final String TAG = "com.lorrelix.ime.SoftKeyboardBase";
    /**
     * Transparency slider shown by the alpha button; its visibility also decides how far down the
     * touchable region reaches.
     */
    private SeekBar mainSeekBar;
    /**
     * Only ON_RESUME and ON_PAUSE are sent to it, from onWindowShown and onWindowHidden.
     */
    private LifecycleRegistry lifecycleRegistry = new LifecycleRegistry(this);

    private void setupFloatingControls() {
        // The guide is shown once: the preference is cleared before showing it, so later calls
        // skip this block.
        ImageView guide = rootView.findViewById(R.id.float_guide);
        if (PrefsUtils.getBoolean("SP_FLOAT_GUIDE", true)) {
            PrefsUtils.putBoolean("SP_FLOAT_GUIDE", false);
            FloatingHelper.showGuide(guide);
            // Returning false from the touch handler hides the guide without consuming the touch,
            // so the touch still reaches the views below.
            guide.setOnTouchListener((v, event) -> onFloatGuideTouch(guide, v, event));
            // The guide also disappears on its own after 3000 ms if it is never touched.
            rootView.postDelayed(() -> dismissFloatGuide(guide), 3000);
        }
        keyboardImage = rootView.findViewById(R.id.keyboard_image);
        floatClose = rootView.findViewById(R.id.float_close);
        floatClose.setOnClickListener(v -> onFloatCloseClick(v));
        floatAlpha = rootView.findViewById(R.id.float_alpha);
        floatAlpha.setOnClickListener(v -> onFloatAlphaClick(v));
        scaleTopRight = rootView.findViewById(R.id.keyboard_scale_tr);
        scaleTopLeft = rootView.findViewById(R.id.keyboard_scale_tl);
        scaleBottomLeft = rootView.findViewById(R.id.keyboard_scale_bl);
        scaleBottomRight = rootView.findViewById(R.id.keyboard_scale_br);
        scaleLeft = rootView.findViewById(R.id.keyboard_scale_left);
        scaleRight = rootView.findViewById(R.id.keyboard_scale_right);
        scaleTop = rootView.findViewById(R.id.keyboard_scale_top);
        if (contentView == null) {
            contentView = getWindow().getWindow().findViewById(android.R.id.content);
        }
        mainSeekBar = rootView.findViewById(R.id.main_bar);
        // The slider starts at the stored alpha, converted to progress, so it matches the
        // transparency already applied to contentView.
        mainSeekBar.setProgress((int) FloatingKeyboardHelper.alphaToProgress(FloatingKeyboardHelper.getAlpha()));
        mainSeekBar.setOnSeekBarChangeListener(new SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags persist the alpha; setProgress calls made in code report
                // fromUser false and leave the stored value alone.
                if (fromUser) {
                    FloatingKeyboardHelper.setAlpha(FloatingKeyboardHelper.progressToAlpha(progress));
                    contentView.setAlpha(FloatingKeyboardHelper.getAlpha());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Auto-hide is paused while the thumb is held and resumed on release, so the
                // controls stay visible during a drag.
                FloatingHelper.pauseAutoHide(keyboardContainer, false);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FloatingHelper.resumeAutoHide(keyboardContainer);
            }
        });
        // These views are handed to FloatingHelper as one group together with the slider, for its
        // show and hide of the controls.
        List<View> list = Arrays.asList(scaleTopRight, scaleTopLeft, scaleBottomLeft, scaleBottomRight, scaleLeft, scaleRight, scaleTop, floatClose, floatAlpha);
        FloatingHelper.setControlViews(list);
        FloatingHelper.setAlphaSeekBar(mainSeekBar);
        FloatingHelper.setupDragHandle(contentView, keyboardImage, keyboardContainer);
        // Each scale handle is passed with its own index, 1 to 7, in the order top-left,
        // top-right, bottom-left, bottom-right, top, left, right, matching the view given
        // alongside it.
        FloatingHelper.setupScaleHandle(this, contentView, scaleTopLeft, keyboardContainer, 1);
        FloatingHelper.setupScaleHandle(this, contentView, scaleTopRight, keyboardContainer, 2);
        FloatingHelper.setupScaleHandle(this, contentView, scaleBottomLeft, keyboardContainer, 3);
        FloatingHelper.setupScaleHandle(this, contentView, scaleBottomRight, keyboardContainer, 4);
        FloatingHelper.setupScaleHandle(this, contentView, scaleTop, keyboardContainer, 5);
        FloatingHelper.setupScaleHandle(this, contentView, scaleLeft, keyboardContainer, 6);
        FloatingHelper.setupScaleHandle(this, contentView, scaleRight, keyboardContainer, 7);
    }

    private void requestKeyboardLayout() {
        keyboardContainer.requestLayout();
    }

    /**
     * Returns false so the touch is not consumed.
     */
    private static boolean onFloatGuideTouch(ImageView guide, View v, MotionEvent event) {
        FloatingHelper.hideGuide(guide);
        return false;
    }

    private static void dismissFloatGuide(ImageView guide) {
        FloatingHelper.hideGuide(guide);
    }

    private void onFloatCloseClick(View v) {
        // Passing true flips the floating flag for the current orientation, so in floating mode
        // this button leaves it.
        toggleFloatingMode(true);
        new EventTracker(this).setCategory("floating").track("close", "float").send();
    }

    private void onFloatAlphaClick(View v) {
        // Acts as a toggle for the slider: showing it resets its alpha to fully opaque and pauses
        // auto-hide, and hiding it resumes auto-hide.
        if (mainSeekBar.getVisibility() != View.VISIBLE) {
            mainSeekBar.setAlpha(1);
            mainSeekBar.setVisibility(View.VISIBLE);
            // clamp
            postClampFloatingBounds();
            FloatingHelper.pauseAutoHide(keyboardContainer, true);
        } else {
            mainSeekBar.setVisibility(View.GONE);
            FloatingHelper.resumeAutoHide(keyboardContainer);
        }
    }

    /**
     * Lifts the floating keyboard when the slider would pass the bottom of the root view. For
     * example, with a root height of 800, a slider bottom of 780 and a height of 40, 820 > 800
     * gives an offset of 20, which is added to the bottom margin of the current orientation before
     * the layout is redone.
     */
    private void clampFloatingBounds() {
        boolean portrait = getResources().getConfiguration().orientation == Configuration
                .ORIENTATION_PORTRAIT;
        if (mainSeekBar.getBottom() + mainSeekBar.getHeight() > rootView.getHeight()) {
            int offset = mainSeekBar.getBottom() - rootView.getHeight() + mainSeekBar.getHeight();
            if (portrait) {
                FloatingKeyboardHelper.setPortraitBottomMargin(FloatingKeyboardHelper.getPortraitBottomMargin() + offset);
            } else {
                FloatingKeyboardHelper.setLandscapeBottomMargin(FloatingKeyboardHelper.getLandscapeBottomMargin() + offset);
            }
            layoutFloatingKeyboard();
        }
    }

    private void postClampFloatingBounds() {
        // Runs on the slider's message queue, after the pending layout pass.
        mainSeekBar.post(() -> clampFloatingBounds());
    }

    /**
     * Chooses the skin from the stored name: "custom", "pic1" and "pic2" map to fixed SkinManager
     * skins. Names starting with "reDesign" are deserialized from the app's pictures directory,
     * under customSkin/output, and forced to full alpha. Any other name except the default is
     * loaded by name, and the default name applies nothing here.
     */
    private void restoreSkinStatus() {
        try {
            String curSkinName = PrefsUtils.getString(this, "current_skin_name", SkinHelper.getDefaultSkinName(this));
            if ("custom".equals(curSkinName)) {
                SkinManager.setCustomSkinName(getString(R.string.skin_custom));
                SkinManager.customSkin.setInstalled(true);
                SkinManager.applySkin(this, SkinManager.customSkin, true);

            } else if ("pic1".equals(curSkinName)) {
                SkinManager.applySkin(this, SkinManager.picSkin1, true);
            } else if ("pic2".equals(curSkinName)) {
                SkinManager.applySkin(this, SkinManager.picSkin2, true);
            } else if (curSkinName.startsWith("reDesign")) {
                String dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
                Skin skin = (Skin) SerializeUtil.readObjectFromFile(dir + "/customSkin/output/" + curSkinName);
                skin.setAlpha(255);
                skin.setInstalled(true);
                SkinManager.applySkin(this, skin, true);
            } else if (!curSkinName.equalsIgnoreCase(SkinHelper.DEFAULT_SKIN_NAME)) {
                Skin skin = SkinManager.loadSkin(this, curSkinName, true);
                SkinManager.applySkin(this, skin, true);
            }
        } catch (Exception e) {
            new EventTracker(this).setCategory("vov_error").track("skin", "restoreSkinStatus:" + (e != null ? e.getMessage() : "")).send();

        }
    }

    /**
     * mutate keeps the tint on this view's drawable instead of the drawable state shared with
     * other users of the same resource.
     */
    private void tintBackground(View view, int color) {
        Drawable drawable = view.getBackground().mutate();
        // With key backgrounds enabled, the skin's key color wins and bgColor is ignored; one
        // exact key color is swapped for a fixed argb(150, 245, 245, 245) tint.
        if (SkinManager.useKeyBackground) {
            int keyBackground = SkinManager.getCurrentSkin().getKeyBackground();
            if (keyBackground == 0x26F5F5F5)
                drawable = SkinManager.tintDrawable(drawable, Color.argb(150, 245, 245, 245));
            else
                drawable = SkinManager.tintDrawable(drawable, keyBackground);
        } else {
            // A color of 0 means "not set" and falls back to the fixed tint 0x55555555.
            drawable = color != 0 ? SkinManager.tintDrawable(drawable, color) : SkinManager.tintDrawable(drawable, 0x55555555);
        }
        view.setBackground(drawable);
    }

    /**
     * Supports only LinearLayout and FrameLayout params, since those carry a gravity field; any
     * other params type throws IllegalArgumentException.
     */
    private static void setLayoutGravity(final View view, final int gravity) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) params;
            // Params are reassigned only on change, so repeated calls with the same gravity cause
            // no new layout request.
            if (linearParams.gravity != gravity) {
                linearParams.gravity = gravity;
                view.setLayoutParams(linearParams);
            }
        } else if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) params;
            if (frameParams.gravity != gravity) {
                frameParams.gravity = gravity;
                view.setLayoutParams(frameParams);
            }
        } else {
            throw new IllegalArgumentException("Layout parameter doesn't have gravity: "
                    + params.getClass().getName());
        }
    }

    private static void setLayoutHeight(final View view, final int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Views without layout params are left untouched.
        if (params != null) {
            if (params.height != height) {
                params.height = height;
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Updates the window attributes only when the height differs, since setAttributes triggers a
     * window update.
     */
    private static void setWindowHeight(final Window window, final int height) {
        WindowManager.LayoutParams params = window.getAttributes();
        if (params != null) {
            if (params.height != height) {
                params.height = height;
                window.setAttributes(params);
            }
        }
    }

    private void updateWindowLayout() {
        Window window = getWindow().getWindow();
        // A height of -1 is MATCH_PARENT, so the IME window spans the full height and the keyboard
        // can be placed anywhere in it.
        setWindowHeight(window, -1);
        if (keyboardContainer != null) {
            View inputArea = window.findViewById(android.R.id.inputArea);
            if (inputArea != null) {
                // The input area's parent fills the window in fullscreen mode and otherwise wraps
                // its content (-2), pinned to the bottom by the next line.
                setLayoutHeight((View) inputArea.getParent(), isFullscreenMode() ? -1 : -2);
                setLayoutGravity((View) inputArea.getParent(), Gravity.BOTTOM);
            }
        }
    }

    private void addFloatingLayout() {
        ViewGroup layout = (ViewGroup) getLayoutInflater().inflate(R.layout.float_layout, null);
        // Moves children from the last down to index 1, so child 0 stays in the inflated layout.
        // Each view is removed first because a view with a parent cannot be added to another
        // group. Since addView appends, the moved views end up in rootView in reverse order.
        for (int i = layout.getChildCount() - 1; i > 0; i--) {
            View view = layout.getChildAt(i);
            layout.removeViewAt(i);
            rootView.addView(view);
        }
        lineTop = rootView.findViewById(R.id.line_top);
        setupFloatingControls();
        // Positions the container right away, so the floating state from preferences shows without
        // waiting for a toggle.
        layoutFloatingKeyboard();
    }

    private void layoutFloatingKeyboard() {
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) keyboardContainer.getLayoutParams();

        // Before the first layout the root width is 0, so the screen width stands in for it.
        int screenWidth = rootView.getWidth();
        if (screenWidth == 0) {
            screenWidth = ScreenUtil.getScreenWidth(this);
        }
        if (contentView == null) {
            contentView = getWindow().getWindow().findViewById(android.R.id.content);
        }

        if (FloatingKeyboardHelper.isFloating()) {
            contentView.setAlpha(FloatingKeyboardHelper.getAlpha());
            lineTop.setVisibility(View.VISIBLE);
            if (portrait) {
                params.leftMargin = FloatingKeyboardHelper.getPortraitLeftMargin();
                params.bottomMargin = FloatingKeyboardHelper.getPortraitBottomMargin();
                params.width = FloatingKeyboardHelper.getPortraitWidth();
            } else {
                params.leftMargin = FloatingKeyboardHelper.getLandscapeLeftMargin();
                params.bottomMargin = FloatingKeyboardHelper.getLandscapeBottomMargin();
                params.width = FloatingKeyboardHelper.getLandscapeWidth();
            }
            // Keeps the keyboard inside the screen and writes the corrected values back. For
            // example, on a 1080 screen, margin 900 and width 400 end at 1300, so the margin moves
            // left by 220 to 680. With width 1200 and margin 0, the margin becomes -120, and the
            // next step shrinks the width to 1080 with margin 0.
            if (params.leftMargin + params.width > screenWidth) {
                params.leftMargin -= (params.leftMargin + params.width - screenWidth);
            }
            if (params.leftMargin < 0) {
                params.width += params.leftMargin;
                params.leftMargin = 0;
            }
            if (portrait) {
                FloatingKeyboardHelper.setPortraitLeftMargin(params.leftMargin);
                FloatingKeyboardHelper.setPortraitWidth(params.width);
            } else {
                FloatingKeyboardHelper.setLandscapeLeftMargin(params.leftMargin);
                FloatingKeyboardHelper.setLandscapeWidth(params.width);
            }
            keyboardImage.setVisibility(View.VISIBLE);
            FloatingHelper.setAutoHideEnabled(true);
            FloatingHelper.resumeAutoHide(keyboardContainer);
        } else {
            // Docked mode resets transparency and margins and lets the container span the full
            // width, with no auto-hide.
            contentView.setAlpha(1.0f);
            lineTop.setVisibility(View.GONE);
            // keyboard is in bottom layout now
            params.leftMargin = 0;
            params.bottomMargin = 0;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            keyboardImage.setVisibility(View.GONE);
            FloatingHelper.stopAutoHide();
        }
        keyboardContainer.setLayoutParams(params);
    }

    /**
     * Places both top insets at the bottom edge of the content view. The touchable area becomes a
     * region around the keyboard: widened on each side by one handle width and raised by one
     * handle height above the container. It reaches down to the slider when that is visible,
     * otherwise to the keyboard image.
     */
    private void updateTouchableInsets(@NonNull InputMethodService.Insets outInsets) {
        if (contentView == null) {
            contentView = getWindow().getWindow().findViewById(android.R.id.content);
        }
        int[] contentLoc = new int[2];
        contentView.getLocationOnScreen(contentLoc);
        outInsets.contentTopInsets = contentLoc[1] + contentView.getHeight();
        outInsets.visibleTopInsets = outInsets.contentTopInsets;
        // Without the floating controls only the top insets are set, and the touchable setting
        // from the parent call is kept.
        if (keyboardContainer == null || keyboardImage == null) {
            return;
        }
        int[] loc = new int[2];
        // Child bounds are relative to rootView, so its screen y is added, and contentLoc[1] is
        // subtracted to give region values relative to the content view.
        rootView.getLocationOnScreen(loc);
        outInsets.touchableInsets = InputMethodService.Insets.TOUCHABLE_INSETS_REGION;
        int bottom;
        if (mainSeekBar.getVisibility() == View.VISIBLE) {
            bottom = mainSeekBar.getBottom() + loc[1];
        } else {
            bottom = keyboardImage.getBottom() + loc[1];
        }
        bottom -= contentLoc[1];
        outInsets.touchableRegion.set(keyboardContainer.getLeft() - scaleTopRight.getWidth(),
                keyboardContainer.getTop() + loc[1] - contentLoc[1] - scaleTopRight.getHeight(),
                keyboardContainer.getRight() + scaleTopRight.getWidth(),
                bottom);
        // A container with zero height has not been laid out yet; a layout pass is posted so a
        // later inset computation sees real bounds.
        if (contentLoc[1] == 0 && keyboardContainer.getBottom() == keyboardContainer.getTop()) {
            keyboardContainer.post(() -> requestKeyboardLayout());
        }
    }

    public boolean isKeyboardImageShown() {
        return keyboardImage != null && keyboardImage.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onCustomEvent(LabelView view) {

    }

    /**
     * True only when the keyboard view exists and has a popup open.
     */
    public boolean isKeyboardShown() {
        return keyboardView != null && keyboardView.isPopupShowing();
    }

    public abstract void refreshKeyboardState();

    public abstract void updateFloatingState();

    protected void highlightCandidateForCode(int code) {
        if (candidateView != null) {
            candidateView.setItemStateByImeCode(code);
        }
    }

    /**
     * With switchOnOff false the stored flags are left as they are and the current mode is only
     * re-applied. The floating controls are created and themed before layoutFloatingKeyboard
     * because that method reads lineTop and keyboardImage. The keyboard height is then recomputed
     * and passed to setLayoutMode, and the extract view, key drawing and subclass state are
     * refreshed to match.
     */
    public void toggleFloatingMode(boolean switchOnOff) {
        if (switchOnOff) {
            if (FloatingKeyboardHelper.isLandscape()) {
                FloatingKeyboardHelper.setLandscapeFloating(!FloatingKeyboardHelper.isLandscapeFloating());
            } else {
                FloatingKeyboardHelper.setPortraitFloating(!FloatingKeyboardHelper.isPortraitFloating());
            }
        }
        FeedInfoUtils.getInstance().recordEvent("floating:" + FloatingKeyboardHelper.isFloating());
        if (FloatingKeyboardHelper.isFloating()) {
            ensureFloatingLayout();
            applyFloatingTheme();
        }
        int orientation = getResources().getConfiguration().orientation;
        layoutFloatingKeyboard();
        setLayoutMode(KeyboardHeight.calculateHeight(this, false));
        onUpdateExtractingVisibility(getCurrentInputEditorInfo());
        getKeyboardView().refreshKeyboard();
        updateFloatingState();
    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public Resources getResources() {
        return super.getResources();
    }

    /**
     * Does nothing until the floating controls exist. Skin colors of 0 count as absent, so each
     * color falls back in turn: foreground to the font-help content color, background to the
     * font-help select color, and line color to the foreground.
     */
    public void applyFloatingTheme() {
        if (lineTop == null) return;
        int fgColor = SkinManager.getColor("color_float_color", 0);
        if (fgColor == 0) {
            fgColor = SkinManager.getColor("color_font_help_content", 0);
        }
        int bgColor = SkinManager.getColor("color_float_bkg", 0);
        if (bgColor == 0) {
            bgColor = SkinManager.getColor("color_font_help_select", 0);
        }
        int lineColor = SkinManager.getColor("color_float_board", 0);
        if (lineColor == 0) {
            lineColor = fgColor;
        }
        // With a foreground color the icons are cleared of filters and tinted, icons in the
        // foreground color and scale handles and slider in the line color. Without one, default
        // tints and styles are restored and the slider gets a fixed color.
        if (fgColor != 0) {
            keyboardImage.setColorFilter(null);
            floatClose.setColorFilter(null);
            floatAlpha.setColorFilter(null);
            scaleTopLeft.setColorFilter(null);
            scaleTopRight.setColorFilter(null);
            scaleBottomRight.setColorFilter(null);
            scaleBottomLeft.setColorFilter(null);
            scaleLeft.setColorFilter(null);
            scaleRight.setColorFilter(null);
            scaleTop.setColorFilter(null);
            ColorStateList tint = ColorStateList.valueOf(lineColor);
            mainSeekBar.setProgressBackgroundTintList(tint);
            mainSeekBar.setProgressTintList(tint);
            mainSeekBar.setThumbTintList(tint);
            SkinManager.setImageTint(keyboardImage, fgColor);
            SkinManager.setImageTint(floatClose, fgColor);
            SkinManager.setImageTint(floatAlpha, fgColor);
            SkinManager.setImageTint(scaleTopLeft, lineColor);
            SkinManager.setImageTint(scaleTopRight, lineColor);
            SkinManager.setImageTint(scaleBottomRight, lineColor);
            SkinManager.setImageTint(scaleBottomLeft, lineColor);
            SkinManager.setImageTint(scaleLeft, lineColor);
            SkinManager.setImageTint(scaleRight, lineColor);
            SkinManager.setImageTint(scaleTop, lineColor);
        } else {
            SkinManager.setImageTint(keyboardImage, -1);
            SkinManager.setImageTint(floatClose, -1);
            SkinManager.setImageTint(floatAlpha, -1);
            SkinManager.resetImageTint(scaleTopLeft);
            SkinManager.resetImageTint(scaleTopRight);
            SkinManager.resetImageTint(scaleBottomRight);
            SkinManager.resetImageTint(scaleBottomLeft);
            SkinManager.resetImageTint(scaleLeft);
            SkinManager.resetImageTint(scaleRight);
            SkinManager.resetImageTint(scaleTop);
            ViewHelper.applyDefaultStyle(scaleTopLeft);
            ViewHelper.applyDefaultStyle(scaleTopRight);
            ViewHelper.applyDefaultStyle(scaleBottomRight);
            ViewHelper.applyDefaultStyle(scaleBottomLeft);
            ViewHelper.applyDefaultStyle(scaleLeft);
            ViewHelper.applyDefaultStyle(scaleRight);
            ViewHelper.applyDefaultStyle(scaleTop);
            ColorStateList tint = ColorStateList.valueOf(0xFF1790F3);
            mainSeekBar.setProgressBackgroundTintList(tint);
            mainSeekBar.setProgressTintList(tint);
            mainSeekBar.setThumbTintList(tint);
        }
        // Only these views get a tinted background; the four corner scale handles keep their own.
        tintBackground(keyboardImage, bgColor);
        tintBackground(floatClose, bgColor);
        tintBackground(floatAlpha, bgColor);
        tintBackground(mainSeekBar, bgColor);
        tintBackground(scaleLeft, bgColor);
        tintBackground(scaleRight, bgColor);
        tintBackground(scaleTop, bgColor);
    }

    public abstract void setLayoutMode(int layoutMode);

    @Override
    public void onComputeInsets(@NonNull InputMethodService.Insets outInsets) {
        super.onComputeInsets(outInsets);
        // Floating mode replaces the insets with the keyboard region. Docked, non-fullscreen mode
        // reports the content top at the visible top, so the app is laid out above the whole input
        // view.
        if (FloatingKeyboardHelper.isFloating()) {
            updateTouchableInsets(outInsets);
        } else if (!isFullscreenMode()) {
            outInsets.contentTopInsets = outInsets.visibleTopInsets;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DimenUtils.init(this);
        // Sizes are set before any view is built, since later inflation reads the default keyboard
        // size.
        KeyboardSizeHelper.INSTANCE.applyDefaultKeyboardSize(getResources().getConfiguration(), this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        StartupHelper.init(this, false);
        // The key sound and vibration stored by the sound screen (SoundSettingFragment) are
        // played from the keyboard's start, a chosen pack from its four files.
        com.lorrelix.sound.SoundManager sound = com.lorrelix.sound.SoundManager.getInstance();
        settings.SettingsStore store = settings.SettingsStore.getInstance(this);
        sound.selectSound(this, store.getSoundName());
        sound.setKeySoundEnabled(store.isKeySoundEnabled());
        sound.setVolume(store.getSoundVolume());
        sound.setVibrateEnabled(store.isVibrateEnabled());
        // Maps the stored vibration time with value * 99 / 100 + 1: the default 15 gives 1485 /
        // 100 = 14, plus 1 = 15, and 0 still gives 1.
        sound.setVibrateDuration(PrefsUtils.getInt(this, "vibrate_time", 15) * 99 / 100 + 1);
        // The four sound files are loaded only when the "pack" sound is selected, from the pack
        // folder stored in preferences under files/music.
        if ("pack".equals(store.getSoundName())) {
            String pack = getFilesDir() + "/music/" + PrefsUtils.getString(this,
                    com.lorrelix.setting.music.SoundSettingFragment.SELECTED_MUSIC_KEY, com.lorrelix.setting.music.SoundSettingFragment.DEFAULT_SOUND_KEY);
            sound.loadFiles(Arrays.asList(pack + "/default.wav", pack + "/delete.wav", pack + "/enter.wav", pack + "/space.wav"));
        }
    }

    @Override
    public View onCreateInputView() {
        // Drops the old keyboard view before a new root is inflated, and lineTop is cleared so the
        // floating controls are re-added to the new root.
        if (getKeyboardView() != null) {
            keyboardView = null;
        }
        lineTop = null;
        rootView = inflateKeyboardLayout();
        // Force dark is turned off on API 29 and above, so system dark mode cannot recolor the
        // skin.
        if (Build.VERSION.SDK_INT >= 29) {
            rootView.setForceDarkAllowed(false);
        }
        keyboardContainer = rootView.findViewById(R.id.origin);
        keyboardView = keyboardContainer.getStandardKeyboardView();
        keyboardView.setOnKeyboardActionListener(this);
        candidateView = keyboardContainer.getCandidate();
        topCandidate = keyboardContainer.findViewById(R.id.top_candidate);
        fontHelperView = keyboardContainer.findViewById(R.id.font_helper);
        emojiSearchView = keyboardContainer.findViewById(R.id.emoji_search_candidate);
        emojiCombineLayout = keyboardContainer.findViewById(R.id.emoji_combine_candidate);
        quickToolContainer = keyboardContainer.findViewById(R.id.tools);
        translateCandidateView = keyboardContainer.findViewById(R.id.transliterate_candidate);
        inputHelperView = keyboardContainer.findViewById(R.id.input_helper_candidate);
        nightFrame = rootView.findViewById(R.id.nightFrame);

        leftGuideline = keyboardContainer.findViewById(R.id.leftGuideLine);
        rightGuideline = keyboardContainer.findViewById(R.id.rightGuideLine);
        leftNavImage = keyboardContainer.findViewById(R.id.leftNav);
        leftFullImage = keyboardContainer.findViewById(R.id.leftFull);
        rightNavImage = keyboardContainer.findViewById(R.id.rightNav);
        rightFullImage = keyboardContainer.findViewById(R.id.rightFull);
        leftHandDivider = keyboardContainer.findViewById(R.id.leftHandDivider);
        rightHandDivider = keyboardContainer.findViewById(R.id.rightHandDivider);
        // The content view is looked up once and reused across later input views.
        if (contentView == null) {
            contentView = getWindow().getWindow().findViewById(android.R.id.content);
        }
        WindowHelper.bindContentView(contentView);

        // If floating mode is stored, the controls are attached now; they are positioned but not
        // themed here, since applyFloatingTheme runs from toggleFloatingMode.
        if (FloatingKeyboardHelper.isFloating()) {
            ensureFloatingLayout();
        }
        candidateView.setItemOnClickListener(this);
        candidateView.setOnCandidateListener(this);
        leftFullImage.setOnClickListener(this);
        leftNavImage.setOnClickListener(this);
        rightFullImage.setOnClickListener(this);
        rightNavImage.setOnClickListener(this);
        keyboardContainer.getLatinKeyboardLayout().setOnSymbolClickListener(this);
        // The skin is restored after all views are looked up, and the LED manager is then
        // initialized and attached to the new container.
        restoreSkinStatus();
        LedManager ledManager = LedManager.INSTANCE;
        ledManager.init();
        ledManager.attach(keyboardContainer);
        return rootView;
    }

    /**
     * Subclasses can override this to inflate another root layout, as long as it has the same view
     * ids.
     */
    protected ViewGroup inflateKeyboardLayout() {
        return (ViewGroup) getLayoutInflater().inflate(R.layout.main_keyboard_layout, null);
    }

    // 获取 候选区
    public CustomCandidateView getCandidateView() {
        return candidateView;
    }

    // 获取 输入法管理器
    protected InputMethodManager getInputMethodManager() {
        return inputMethodManager;
    }

    public KeyboardView getKeyboardView() {
        return keyboardView;
    }

    @Override
    public void setInputView(View view) {
        super.setInputView(view);
        // Each time the input view is set, the window and input-area sizes are adjusted again,
        // since the parent call may reset them.
        updateWindowLayout();
    }

    public KeyboardViewContainerView getKeyboardContainer() {
        return keyboardContainer;
    }

    protected LatinKeyboardLayout getLatinKeyboardLayout() {
        return keyboardContainer.getLatinLayout();
    }

    @Override
    public void onDestroy() {
        // Clears the keyboard view reference before the service is torn down.
        if (getKeyboardView() != null) {
            keyboardView = null;
        }
        super.onDestroy();
    }

    @Override
    public void updateFullscreenMode() {
        super.updateFullscreenMode();
        // Fullscreen changes flip the input area between filling and wrapping, so the layout is
        // redone after the parent call.
        updateWindowLayout();
    }

    @Override
    public void onUpdateExtractingVisibility(EditorInfo ei) {
        if (FloatingKeyboardHelper.isFloating()) {
            // not supported by floating keyboard
            setExtractViewShown(false);
        } else {
            super.onUpdateExtractingVisibility(ei);
        }
    }

    /**
     * Needs a keyboard view with a keyboard loaded, and so only works after onCreateInputView.
     */
    public int getKeyboardType() {
        return getKeyboardView().getKeyboard().getType();
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        // Auto-hide is stopped while hidden, so it does not run on an invisible window.
        FloatingHelper.stopAutoHide();
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    /**
     * Finds the first quick entry whose shortcut matches, ignoring case. Returns null for an empty
     * shortcut, missing or empty data, or no match.
     */
    public String getQuickContent(String shortCut) {
        if (TextUtils.isEmpty(shortCut)) {
            return null;
        }
        if (QuickUtilKt.getQuickInfoLiveData() == null) {
            return null;
        }
        List<QuickInfo> list = QuickUtilKt.getQuickInfoLiveData().getValue();
        if (list == null || list.isEmpty()) {
            return null;
        }
        for (QuickInfo info : list) {
            if (shortCut.equalsIgnoreCase(info.getShortCut())) {
                return info.getContent();
            }
        }
        return null;
    }

    protected TranslateCandidateView getTranslateCandidateView() {
        return translateCandidateView;
    }

    /**
     * Any exception while reading, such as a missing editor info, gives an empty string.
     */
    public String getCurrentPackageName() {
        try {
            return getCurrentInputEditorInfo().packageName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Adds the floating controls at most once per root view; the container must exist, and a
     * non-null lineTop means they are already attached.
     */
    protected void ensureFloatingLayout() {
        if (keyboardContainer == null) {
            return;
        }
        if (lineTop != null) {
            return;
        }
        addFloatingLayout();
    }
}
