/*
 * Runs a popup that lets the user resize and move the soft keyboard by dragging five handles
 * around a drag area. The top handle changes the available height; the left and right handles
 * change the side margins; the bottom handle trades bottom margin against keyboard height; the
 * center handle shifts the area while keeping the keyboard height. The drag callbacks share the
 * fields availableHeight and keyboardHeight and the drag area's MarginLayoutParams, and several of
 * them write margins into KeyboardConfig2.instance when a drag ends. The constructor snapshots the
 * config and the current height. A button click sets saved and asks the keyboard to close the
 * popup, and dismiss() then either reports the change or rolls back to that snapshot.
 */
package com.lorrelix.softkeyboard.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.DimenUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.baselibrary.utils.ViewHelper;
import com.lorrelix.common.util.ViewUtils2;
import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.keyboard.config.ExtraRowConfig;
import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.keyboard.config.OneHandConfig;
import com.lorrelix.softkeyboard.SoftKeyboard2;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.util.DpUtils;
import com.lorrelix.util.DragTouchListener;
import com.lorrelix.util.KeyboardHeight;
import app.keyboard.language.ArabicKeyboardHelper;

/**
 * Doubles as the click listener for the complete and reset buttons, and overrides dismiss() so
 * that closing the popup by any route commits or rolls back the session.
 */
public class KeyboardViewHolder extends PopupWindow implements View.OnClickListener {
    private View divider;
    private ViewGroup anchorView;
    private TextView completeButton;
    private TextView resetButton;
    private ViewGroup dragArea;
    private LorrelixSoftKeyboard keyboard;
    /**
     * Set when a drag ends with a new height; the complete button writes its per-orientation
     * preference flag only when this is true.
     */
    private boolean heightChanged;
    /**
     * Read once at construction; the left and right drags clamp margins against this width.
     */
    private int screenWidth = DpUtils.getDisplayWidth(BaseApp.context);
    /**
     * Cleared by every side, bottom or center drag and set again by reset; callers read it through
     * isReady().
     */
    private boolean ready = true;
    /**
     * Height for the current orientation at construction; dismiss() goes back to it when the
     * session was not saved.
     */
    private int originalHeight;
    private int popupWidth;
    private int keyboardHeight;
    /**
     * Space from candidateTop down to the anchor's bottom, holding the candidate strip, handle
     * spacing, keyboard and bottom margin; the top handle is placed from this value.
     */
    private int availableHeight;
    private int candidateHeight;
    private int candidateTop;
    private int handleSpacing;
    /**
     * Top and center drags compare availableHeight itself against these bounds, while the top and
     * bottom drags use minKeyboardHeight minus candidateHeight and handleSpacing as the
     * keyboard-height floor.
     */
    private int maxKeyboardHeight;
    private int minKeyboardHeight;
    /**
     * Smallest width allowed between the left and right margins of the drag area.
     */
    private int minWidth;
    /**
     * Set by either button in onClick; decides which branch dismiss() takes.
     */
    private boolean saved = false;
    private int orientation;

    // Guide overlay components
    private ImageView guideImage;
    private TextView guideText;
    private ImageView curvedLeft;
    private ImageView curvedTop;
    private ImageView curvedRight;
    private ImageView curvedBottom;
    private ImageView curvedCenter;

    /**
     * Snapshot loaded before any drag edits KeyboardConfig2.instance, so that dismiss() can
     * restore it.
     */
    private KeyboardConfig2 savedConfig;
    /**
     * Non-null only while the guide animation runs; hideGuide() ends it and clears the reference.
     */
    private ObjectAnimator guideAnimator;


    /**
     * candidateTop is the offset inside anchorView where the candidate strip starts, and
     * orientation picks which stored height is read and later written. The anchor should already
     * be laid out, because its current height feeds availableHeight.
     */
    public KeyboardViewHolder(LorrelixSoftKeyboard keyboard, ViewGroup anchorView, int candidateTop, int
            orientation) {
        this.anchorView = anchorView;
        this.keyboard = keyboard;

        this.candidateTop = candidateTop;
        this.orientation = orientation;
        savedConfig = KeyboardConfig2.load();
        View contentView = LayoutInflater.from(keyboard).inflate(R.layout.height_change_popup, null);
        completeButton = contentView.findViewById(R.id.height_complete);
        resetButton = contentView.findViewById(R.id.height_reset);
        dragArea = contentView.findViewById(R.id.drag_area);
        divider = contentView.findViewById(R.id.height_divider);

        // Initialize guide components
        guideImage = contentView.findViewById(R.id.guide_image);
        guideText = contentView.findViewById(R.id.guide_text);
        curvedLeft = contentView.findViewById(R.id.curved_left);
        curvedTop = contentView.findViewById(R.id.curved_top);
        curvedRight = contentView.findViewById(R.id.curved_right);
        curvedBottom = contentView.findViewById(R.id.curved_bottom);
        curvedCenter = contentView.findViewById(R.id.curved_center);

        applyNightTint(contentView);

        candidateHeight = (int) DimenUtils.getDimen(R.dimen.candidate_height);
        // Vertical gap between the candidate strip and the keyboard, subtracted with
        // candidateHeight whenever a keyboard height is derived from availableHeight.
        handleSpacing = (int) (DimenUtils.getDimen(R.dimen.d_2) + DimenUtils.getDimen(R.dimen.d_4));

        popupWidth = DpUtils.getDisplayWidth(BaseApp.context);
        setWidth(popupWidth);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            keyboardHeight = KeyboardHeight.getPortraitHeight();
        } else {
            keyboardHeight = KeyboardHeight.getLandscapeHeight();
        }
        // Kept separately because keyboardHeight changes during drags and may need to be rolled
        // back.
        originalHeight = keyboardHeight;

        availableHeight = anchorView.getHeight() - candidateTop;

        ViewUtils2.applyTheme(resetButton);
        ViewUtils2.applyTheme(completeButton);

        // 获取键盘最大和最小高度
        int displayHeight = DpUtils.getDisplayHeight(BaseApp.context);
        // Example with the portrait branch: display height 2000 and ratio 0.3 give max 1020 and
        // min 600, and a 1080-wide screen gives minWidth 756. In landscape, a display height of
        // 1080 gives max 756 and min 594.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            float ratio = DpUtils.getRatio(BaseApp.context);
            maxKeyboardHeight = (int) (displayHeight * ratio * 1.7);
            minKeyboardHeight = (int) (displayHeight * ratio);
            minWidth = (int) ((double) screenWidth * 0.7);
        } else {
            maxKeyboardHeight = (int) ((double) displayHeight * 0.7);
            minKeyboardHeight = (int) ((double) displayHeight * 0.55);
            minWidth = (int) ((double) screenWidth * 0.4);
        }

        // Place the top handle at the current available height
        positionCurvedTop();

        // Apply saved margins to drag area
        applyDragAreaMargins();

        setContentView(contentView);
        setBackgroundDrawable(null);
        setAttachedInDecor(false);
        // The popup covers 80% of the display height, leaving room for the handles above the
        // keyboard area.
        setHeight((int) (DpUtils.getDisplayHeight(BaseApp.context) * 0.80));
        setInputMethodMode(INPUT_METHOD_NOT_NEEDED);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setFocusable(true);
        setOutsideTouchable(true);

        setupTouchListeners();
        completeButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        // The button widths are still zero until the first layout pass, so the comparison is
        // posted to run after it.
        resetButton.post(this::matchButtonWidths);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListeners() {
        // Top curved bar — height drag
        curvedTop.setOnTouchListener(new View.OnTouchListener() {
            // Raw (screen) coordinates are used, so the handle moving under the finger does not
            // distort the delta.
            private int lastY = 0;
            private int deltaY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        lastY = (int) event.getRawY();
                        dismissGuide();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int y = (int) event.getRawY();
                        // A downward move gives a positive deltaY, which lowers availableHeight
                        // and so shrinks the keyboard.
                        deltaY = y - lastY;
                        lastY = y;
                        setAvailableHeight(getAvailableHeight() - deltaY);
                        // The derived keyboard height is kept above the floor. Example: min 600,
                        // candidate 100, spacing 18 and bottom margin 50 give a floor of 482, so
                        // availableHeight is forced to 650.
                        int keyboardHeightCheck = availableHeight - candidateHeight - handleSpacing;
                        int newBottomMarginCheck = keyboardHeightCheck - KeyboardConfig2.instance.getBottomMargin();
                        if (newBottomMarginCheck < minKeyboardHeight - candidateHeight - handleSpacing) {
                            int min = minKeyboardHeight - candidateHeight - handleSpacing;
                            setAvailableHeight(min + candidateHeight + handleSpacing + KeyboardConfig2.instance.getBottomMargin());
                        }
                        // Outside the allowed range, the step is reverted by adding deltaY back
                        // and the divider turns red as feedback.
                        if (availableHeight > maxKeyboardHeight || availableHeight < minKeyboardHeight) {
                            setAvailableHeight(getAvailableHeight() + deltaY);
                            getDivider().setBackgroundResource(R.color.red);
                        } else {
                            refreshCurvedTop();
                            getDivider().setBackgroundResource(com.lorrelix.emojicon.R.color.keyboard_primary_color);
                        }
                        break;

                    case MotionEvent.ACTION_UP:
                        // The committed height is availableHeight minus the candidate strip,
                        // spacing and bottom margin. For example, 900 - 100 - 18 - 50 gives 732.
                        setKeyboardHeight(getAvailableHeight() - candidateHeight - handleSpacing - KeyboardConfig2.instance.getBottomMargin());
                        getKeyboard().onKeyboardHeightChanged(getKeyboardHeight());
                        // Posted so that updateLedSize runs on a later message-loop pass, after
                        // onKeyboardHeightChanged has been handled.
                        getCurvedTop().post(this::refreshKeyboard);
                        setHeightChanged(true);
                        break;
                }
                // Consuming every event keeps MOVE and UP events coming to this handle.
                return true;
            }

            private void refreshKeyboard() {
                getKeyboard().updateLedSize();
            }
        });

        // Left curved bar — margin drag
        DragTouchListener leftListener =
                new DragTouchListener() {
                    @Override
                    public void onDragStart() {
                        dismissGuide();
                    }

                    @Override
                    public void onDrag(float x, float y, float dX, float dY) {
                        ViewGroup.MarginLayoutParams params =
                                (ViewGroup.MarginLayoutParams) getDragArea().getLayoutParams();
                        // Dragging right widens the left margin; the margin never drops below 0.
                        params.leftMargin += dX;
                        if (params.leftMargin < 0) {
                            params.leftMargin = 0;
                        }
                        // Keeps the width at least minWidth. Example: width 1080, minWidth 756 and
                        // right margin 100 cap the left margin at 224.
                        if ((getScreenWidth() - params.leftMargin - params.rightMargin) < getMinWidth()) {
                            params.leftMargin = getScreenWidth() - getMinWidth() - params.rightMargin;
                        }
                        getDragArea().setLayoutParams(params);
                        setReady(false);
                    }

                    @Override
                    public void onDragEnd() {
                        ViewGroup.MarginLayoutParams params =
                                (ViewGroup.MarginLayoutParams) getDragArea().getLayoutParams();
                        // Only the left margin is persisted here; the right handle persists its
                        // own margin.
                        KeyboardConfig2.instance.setLeftMargin(params.leftMargin);
                    }
                };
        curvedLeft.setOnTouchListener((v, event) -> dispatchLeftTouch(leftListener, v, event));


        // Right curved bar — margin drag
        DragTouchListener rightListener =
                new DragTouchListener() {
                    @Override
                    public void onDragStart() {
                        dismissGuide();
                    }

                    @Override
                    public void onDrag(float x, float y, float dX, float dY) {
                        ViewGroup.MarginLayoutParams params =
                                (ViewGroup.MarginLayoutParams) getDragArea().getLayoutParams();
                        // Subtracted because dragging right narrows the right margin.
                        params.rightMargin -= dX;
                        if (params.rightMargin < 0) {
                            params.rightMargin = 0;
                        }
                        if ((getScreenWidth() - params.leftMargin - params.rightMargin) < getMinWidth()) {
                            params.rightMargin = getScreenWidth() - getMinWidth() - params.leftMargin;
                        }
                        getDragArea().setLayoutParams(params);
                        setReady(false);
                    }

                    @Override
                    public void onDragEnd() {
                        ViewGroup.MarginLayoutParams params =
                                (ViewGroup.MarginLayoutParams) getDragArea().getLayoutParams();
                        KeyboardConfig2.instance.setRightMargin(params.rightMargin);
                    }
                };
        curvedRight.setOnTouchListener((v, event) -> dispatchRightTouch(rightListener, v, event));


        // Bottom curved bar — height + margin drag
        DragTouchListener bottomListener =
                new DragTouchListener() {

                    @Override
                    public void onDragStart() {
                        dismissGuide();
                    }

                    @Override
                    public void onDrag(float x, float y, float dX, float dY) {
                        ViewGroup.MarginLayoutParams params =
                                (ViewGroup.MarginLayoutParams) getDragArea().getLayoutParams();
                        // Dragging down (positive dY) shrinks the bottom margin, and since
                        // availableHeight stays fixed, the keyboard grows by the same amount.
                        params.bottomMargin -= dY;
                        if (params.bottomMargin < 0) {
                            params.bottomMargin = 0;
                        }
                        int keyboardHeight = getAvailableHeight() - candidateHeight - handleSpacing - params.bottomMargin;
                        // If the margin would push the keyboard under the floor, the keyboard is
                        // held at the floor and the margin is recomputed from it. Example:
                        // available 900, floor 482, candidate 100, spacing 18 cap the margin at
                        // 300.
                        if (keyboardHeight < minKeyboardHeight - candidateHeight - handleSpacing) {
                            keyboardHeight = minKeyboardHeight - candidateHeight - handleSpacing;
                            params.bottomMargin = getAvailableHeight() - candidateHeight - handleSpacing - keyboardHeight;
                        }
                        getDragArea().setLayoutParams(params);
                        // keyboardHeight follows every move, but the keyboard is told of it only
                        // in onDragEnd.
                        setKeyboardHeight(keyboardHeight);
                        setReady(false);
                    }

                    @Override
                    public void onDragEnd() {
                        ViewGroup.MarginLayoutParams params =
                                (ViewGroup.MarginLayoutParams) getDragArea().getLayoutParams();
                        getKeyboard().onKeyboardHeightChanged(getKeyboardHeight());
                        setHeightChanged(true);
                        KeyboardConfig2.instance.setBottomMargin(params.bottomMargin);
                    }
                };
        curvedBottom.setOnTouchListener((v, event) -> dispatchBottomTouch(bottomListener, v, event));


        // Center handle — combined margin + height drag
        DragTouchListener centerListener =
                new DragTouchListener() {
                    @Override
                    public void onDragStart() {
                        dismissGuide();
                    }

                    @Override
                    public void onDrag(float x, float y, float dX, float dY) {
                        ViewGroup.MarginLayoutParams params =
                                (ViewGroup.MarginLayoutParams) getDragArea().getLayoutParams();

                        // Dual-direction horizontal margin adjustment
                        int deltaX = (int) dX;
                        // deltaX is capped by the margin it eats into, so the width stays
                        // constant. Example: left 40, right 20 and dX 30 give deltaX 20, which
                        // leaves right 0 and left 60.
                        if (deltaX > params.rightMargin) {
                            deltaX = params.rightMargin;
                        } else if (deltaX * -1 > params.leftMargin) {
                            deltaX = -params.leftMargin;
                        }
                        params.rightMargin -= deltaX;
                        params.leftMargin += deltaX;

                        // Vertical height adjustment
                        int deltaY = (int) dY;
                        // The cap keeps the bottom margin from going negative when the in-range
                        // branch subtracts deltaY.
                        if (deltaY > params.bottomMargin) {
                            deltaY = params.bottomMargin;
                        }
                        int newAvailableHeight = getAvailableHeight() - deltaY;
                        // In all three branches availableHeight and bottomMargin change by the
                        // same amount, so the keyboard height stays the same and the area only
                        // moves. Hitting a bound stops the move at that bound and turns the
                        // divider red.
                        if (newAvailableHeight > getMaxKeyboardHeight() || newAvailableHeight < getMinKeyboardHeight()) {
                            if (newAvailableHeight > getMaxKeyboardHeight()) {
                                int delta = getMaxKeyboardHeight() - getAvailableHeight();
                                setAvailableHeight(getMaxKeyboardHeight());
                                params.bottomMargin += delta;
                            } else if (newAvailableHeight < getMinKeyboardHeight()) {
                                int delta = getAvailableHeight() - getMinKeyboardHeight();
                                setAvailableHeight(getMinKeyboardHeight());
                                params.bottomMargin -= delta;
                            }
                            getDivider().setBackgroundResource(R.color.red);
                        } else {
                            setAvailableHeight(newAvailableHeight);
                            getDivider().setBackgroundResource(com.lorrelix.emojicon.R.color.keyboard_primary_color);
                            params.bottomMargin -= deltaY;
                        }

                        refreshCurvedTop();

                        getDragArea().setLayoutParams(params);
                        setReady(false);
                    }

                    @Override
                    public void onDragEnd() {
                        ViewGroup.MarginLayoutParams params =
                                (ViewGroup.MarginLayoutParams) getDragArea().getLayoutParams();
                        // The height is derived again from the final layout, and the keyboard is
                        // notified only if it differs from keyboardHeight.
                        int kbHeight = getAvailableHeight() - candidateHeight - handleSpacing - params.bottomMargin;
                        if (getKeyboardHeight() != kbHeight) {
                            setKeyboardHeight(kbHeight);
                            getKeyboard().onKeyboardHeightChanged(getKeyboardHeight());
                            setHeightChanged(true);
                        }
                        // All three margins are persisted together, since this drag can change
                        // each of them.
                        KeyboardConfig2.instance.setMargins(params.leftMargin, params.rightMargin, params.bottomMargin);
                    }
                };
        curvedCenter.setOnTouchListener((v, event) -> dispatchCenterTouch(centerListener, v, event));
    }

    /**
     * Copies the stored left, right and bottom margins onto the drag area's layout params.
     */
    private void applyDragAreaMargins() {
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) dragArea.getLayoutParams();
        KeyboardConfig2 config = KeyboardConfig2.instance;
        params.leftMargin = config.getLeftMargin();
        params.rightMargin = config.getRightMargin();
        params.bottomMargin = config.getBottomMargin();
        dragArea.setLayoutParams(params);
    }

    /**
     * Passes the handle itself to the listener as the view, not the view the touch arrived on.
     */
    private boolean dispatchLeftTouch(DragTouchListener listener, View v, MotionEvent event) {
        return listener.onTouch(curvedLeft, event);
    }

    private boolean dispatchRightTouch(DragTouchListener listener, View v, MotionEvent event) {
        return listener.onTouch(curvedRight, event);
    }

    private boolean dispatchBottomTouch(DragTouchListener listener, View v, MotionEvent event) {
        return listener.onTouch(curvedBottom, event);
    }

    private boolean dispatchCenterTouch(DragTouchListener listener, View v, MotionEvent event) {
        return listener.onTouch(curvedCenter, event);
    }

    /**
     * Widens the narrower button to match the wider one; when the widths are equal, completeButton
     * is set to its own width.
     */
    private void matchButtonWidths() {
        int resetWidth = resetButton.getWidth();
        int completeWidth = completeButton.getWidth();
        if (resetWidth < completeWidth) {
            ViewGroup.LayoutParams lp = resetButton.getLayoutParams();
            lp.width = completeWidth;
            resetButton.setLayoutParams(lp);
        } else {
            ViewGroup.LayoutParams lp = completeButton.getLayoutParams();
            lp.width = resetWidth;
            completeButton.setLayoutParams(lp);
        }
    }

    /**
     * Zeroes the margin fields on the handles' layout params and zeroes all three margins stored
     * in KeyboardConfig2.instance.
     */
    private void resetMargins() {
        ViewGroup.MarginLayoutParams bottomParams =
                (ViewGroup.MarginLayoutParams) curvedBottom.getLayoutParams();
        bottomParams.bottomMargin = 0;

        ViewGroup.MarginLayoutParams leftParams =
                (ViewGroup.MarginLayoutParams) curvedLeft.getLayoutParams();
        leftParams.leftMargin = 0;

        ViewGroup.MarginLayoutParams rightParams =
                (ViewGroup.MarginLayoutParams) curvedRight.getLayoutParams();
        rightParams.rightMargin = 0;

        KeyboardConfig2.instance.setMargins(0, 0, 0);
    }

    /**
     * Bounces the guide image 150 px up and back every 2 seconds and repeats until hideGuide()
     * ends it; any exception leaves the guide static.
     */
    private void startGuideAnimation() {
        try {
            guideAnimator = ObjectAnimator.ofFloat(guideImage, "translationY", 0f, -150f, 0f);
            guideAnimator.setDuration(2000);
            guideAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            guideAnimator.start();
        } catch (Exception e) {
            // Animation failures are ignored
        }
    }

    private void positionCurvedTop() {
        // Bottom margin of the top handle follows the available height
        ViewGroup.MarginLayoutParams params =
                (ViewGroup.MarginLayoutParams) curvedTop.getLayoutParams();
        // The handle's center sits availableHeight above the bottom of its parent. Example:
        // available 900 and half button size 24 give a margin of 876.
        params.bottomMargin = (int) (availableHeight - DimenUtils.getDimen(R.dimen.height_change_popup_btn_size_half));
        curvedTop.setLayoutParams(params);
    }

    /**
     * False after any side, bottom or center drag until the reset button is pressed.
     */
    public boolean isReady() {
        return ready;
    }

    /** True once a button click saved the session (see onClick). */
    public boolean isConfirmed() {
        return saved;
    }

    private int getMaxKeyboardHeight() {
        return maxKeyboardHeight;
    }

    private int getMinKeyboardHeight() {
        return minKeyboardHeight;
    }

    private int getMinWidth() {
        return minWidth;
    }

    private int getAvailableHeight() {
        return availableHeight;
    }

    private ViewGroup getDragArea() {
        return dragArea;
    }


    private LorrelixSoftKeyboard getKeyboard() {
        return keyboard;
    }

    private int getKeyboardHeight() {
        return keyboardHeight;
    }

    private View getDivider() {
        return divider;
    }

    private int getScreenWidth() {
        return screenWidth;
    }

    private ImageView getCurvedTop() {
        return curvedTop;
    }

    private void setAvailableHeight(int availableHeight) {
        this.availableHeight = availableHeight;
    }

    private void setHeightChanged(boolean heightChanged) {
        this.heightChanged = heightChanged;
    }

    private void setKeyboardHeight(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;
    }

    private void setReady(boolean ready) {
        this.ready = ready;
    }

    /**
     * Called at the start of every drag, so the guide disappears at the first touch on any handle.
     */
    private void dismissGuide() {
        hideGuide();
    }

    private void refreshCurvedTop() {
        positionCurvedTop();
    }

    /**
     * In night mode the mask is painted black, with the night alpha hex string as its alpha byte,
     * and hidden entirely when that string is "00". Outside night mode the mask is left as
     * inflated.
     */
    private void applyNightTint(View contentView) {
        View mask = contentView.findViewById(R.id.height_night);
        if (ViewHelper.isNightMode()) {
            String alpha = ViewHelper.toHex(ViewHelper.getNightAlpha());
            mask.setBackgroundColor(Color.parseColor("#" + alpha + "000000"));
            if ("00".equals(alpha)) {
                mask.setVisibility(View.GONE);
            } else {
                mask.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The null check means a repeated call only hides the views again; exceptions are swallowed so
     * that dismiss() still completes.
     */
    private void hideGuide() {
        try {
            if (guideAnimator != null) {
                guideAnimator.end();
                guideAnimator = null;
            }
            guideImage.setVisibility(View.GONE);
            guideText.setVisibility(View.GONE);
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * rate is the keyboard height as a truncated whole percent of the display height. For example,
     * 732 of 2000 gives 36.6, sent as "36".
     */
    private void reportHeightChange() {
        String rate = (int) (((100 * (double) keyboardHeight) / DpUtils.getDisplayHeight(BaseApp.context))) + "";
        new EventTracker(BaseApp.context).event("HeightChange").addParam("rate", rate).report();
    }

    /**
     * Does nothing when already showing. The y offset is the gap between the anchor's bottom and
     * the window's bottom, so with BOTTOM gravity the popup's bottom lines up with the anchor. For
     * example, window 2200 with the anchor bottom at 2100 gives an offset of 100.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        int[] locations = new int[2];
        anchorView.getLocationOnScreen(locations);
        int anchorBottom = locations[1] + anchorView.getHeight();
        int windowHeight = DpUtils.getWindowHeight(keyboard);
        int yOffset = windowHeight - anchorBottom;
        showAtLocation(anchorView, Gravity.BOTTOM, 0, yOffset);
        keyboard.resetKeyboardLayout();
    }

    /**
     * Without a saved click, the config snapshot is restored, the height is rolled back and the
     * keyboard is notified. A non-zero one-hand mode is applied, reset to 0, and the keyboard is
     * switched to the one-hand config's IME type.
     */
    @Override
    public void dismiss() {
        if (saved) {
            reportHeightChange();
        } else {
            KeyboardConfig2.instance.restore(savedConfig);

            if (keyboardHeight != originalHeight) {
                keyboardHeight = originalHeight;
                if (keyboard != null) {
                    keyboard.onKeyboardHeightChanged(originalHeight);
                }
            }

            if (OneHandConfig.getCurrentMode() != 0) {
                OneHandConfig.getInstance().applyMode(OneHandConfig.getCurrentMode());
                OneHandConfig.setCurrentMode(0);
                if (keyboard != null) {
                    keyboard.onKeyboardSwitched(OneHandConfig.getInstance().getImeType());
                }
            }
        }
        // Runs on both branches, so an unsaved session writes originalHeight back and a saved one
        // writes the new height.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            KeyboardHeight.setPortraitHeight(keyboardHeight);
        } else {
            KeyboardHeight.setLandscapeHeight(keyboardHeight);
        }
        PrefsUtils.putBoolean(BaseApp.context, "custom_saved", true);
        PrefsUtils.putBoolean(BaseApp.context, "IS_EXPRESSION_UPDATED", true);
        // Stops any running guide animation before the window goes away.
        hideGuide();
        super.dismiss();
    }

    /**
     * Both buttons end the session as saved. Complete keeps the dragged height and marks it
     * changed only when a drag committed one. Reset replaces the height with the orientation
     * default: display height times ratio in portrait, half the display height in landscape.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.height_complete:
                if (heightChanged) {
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        PrefsUtils.putBoolean(BaseApp.context, "CURRENT_KEYBOARD_HEIGHT_V1_CHANGED", true);
                    } else {
                        PrefsUtils.putBoolean(BaseApp.context, "CURRENT_KEYBOARD_HEIGHT_V1_HOR_CHANGED", true);
                    }
                }
                break;
            case R.id.height_reset:
                ready = true;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    keyboardHeight = (int) (DpUtils.getDisplayHeight(BaseApp.context) * DpUtils.getRatio(BaseApp.context));
                    PrefsUtils.putBoolean(BaseApp.context, "CURRENT_KEYBOARD_HEIGHT_V1_CHANGED", false);
                } else {
                    keyboardHeight = (int) ((double) DpUtils.getDisplayHeight(BaseApp.context) * 0.5);
                    PrefsUtils.putBoolean(BaseApp.context, "CURRENT_KEYBOARD_HEIGHT_V1_HOR_CHANGED", false);
                }

                resetMargins();

                // The default is enlarged by one row height for each extra row that is enabled.
                // The row count is the size of getKeys(), less one for a thin number row and one
                // for a shown extra row. Any exception leaves the plain default.
                try {
                    String languageName = ArabicKeyboardHelper.getArabicLanguageName();
                    SoftKeyboard2 softKeyboard2 = keyboard.getKeyboardSwitcher().getLanguageKeyboard(languageName);
                    int keyNum = softKeyboard2.getKeys().size();
                    boolean numberRowThin = PrefsUtils.getBoolean("IS_NUMBER_ROW", false);
                    if (numberRowThin) {
                        keyNum--;
                    }
                    if (ExtraRowConfig.instance.isShown()) {
                        keyNum--;
                    }

                    int keyboardHeightDefault = keyboardHeight;
                    // The per-row height is the default split over keyNum rows after the gaps,
                    // rounded, plus one gap. Example: 600, 4 rows and gap 10 give round(570 / 4) =
                    // 143, plus 10 = 153.
                    int perKeyHeight = (int) ((keyboardHeightDefault - (keyNum - 1) * softKeyboard2.getKeyGap()) / (keyNum * 1.0) + 0.5) + softKeyboard2.getKeyGap();
                    if (numberRowThin) {
                        keyboardHeight += perKeyHeight;
                    }
                    if (ExtraRowConfig.instance.isShown()) {
                        keyboardHeight += perKeyHeight;
                    }
                } catch (Exception e) {
                    // Keep default keyboardHeight
                }
                keyboard.onKeyboardHeightChanged(keyboardHeight);
                break;
        }
        // saved is set before dismissSettingsPopup, so if that call dismisses this popup,
        // dismiss() takes the saved branch.
        saved = true;
        keyboard.dismissSettingsPopup();
    }
}
