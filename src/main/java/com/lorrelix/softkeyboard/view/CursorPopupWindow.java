/*
 * Shows a popup, sized by the caller, that edits the current field's text through the soft
 * keyboard object. One click listener routes all buttons except the left and right arrows, which
 * repeat through touch listeners instead. The shared flag selectionActive decides two things:
 * whether cursor keys extend the selection, and whether the first button cuts or selects all.
 * After most actions updateLabels rereads the editor's selection to refresh the first button's
 * label and the select button's highlight. applyTheme needs the views already found, so the
 * constructor calls it last.
 */
package com.lorrelix.softkeyboard.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrelix.baselibrary.utils.ClipboardUtils;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.toast.ToastUtils;
import com.lorrelix.baselibrary.widgets.NightPopupWindow;
import com.lorrelix.common.util.ColorUtils;
import com.lorrelix.common.util.ViewUtils2;
import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.ime.util.ImeKeyEvents;
import com.lorrelix.keyboard.config.KeyboardConfig2;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.softkeyboard.toolbar.RepeatTouchListener;
import com.lorrelix.sound.SoundManager;

/**
 * Popup with cursor keys and cut, copy, paste, select-all and delete buttons. When selectionActive
 * is on, arrow and Home/End keys are sent between Shift down and Shift up.
 */
public class CursorPopupWindow extends NightPopupWindow {

    private final LorrelixSoftKeyboard keyboard;
    private final TextView cutOrSelectAllView;
    private final TextView copyView;
    private final TextView pasteView;
    private final TextView deleteView;
    private final ImageView leftMostView;
    private final ImageView rightMostView;
    private final ImageView upView;
    private final ImageView rightView;
    private final ImageView leftView;
    private final ImageView downView;
    private final TextView selectView;
    /**
     * Selection mode. While true, sendKey wraps each cursor key in Shift and the first button cuts
     * instead of selecting all.
     */
    private boolean selectionActive = false;
    private final Context context;
    private final View rootView;
    /**
     * Highlight for the select button in selection mode. It is null until applyTheme loads it, so
     * updateLabels shows no highlight before then.
     */
    private Drawable selectedBackground;
    private int unusedInt;

    @SuppressLint("ClickableViewAccessibility")
    public CursorPopupWindow(LorrelixSoftKeyboard softKeyboard, Context context, int width, int height) {
        super(context);
        keyboard = softKeyboard;
        this.context = context;
        // Inflated with no parent, so the root tag's layout params are not applied; setWidth and
        // setHeight below size the popup.
        rootView = LayoutInflater.from(context).inflate(R.layout.cursor_view, null);
        KeyboardConfig2.INSTANCE.applyConfig(rootView);
        ViewUtils2.initView(rootView);
        SoundManager.getInstance().attach(rootView);

        cutOrSelectAllView = rootView.findViewById(R.id.llall);
        copyView = rootView.findViewById(R.id.llcopy);
        pasteView = rootView.findViewById(R.id.llpaste);
        deleteView = rootView.findViewById(R.id.lldel);
        leftMostView = rootView.findViewById(R.id.left_most);
        rightMostView = rootView.findViewById(R.id.right_most);
        upView = rootView.findViewById(R.id.ivup);
        rightView = rootView.findViewById(R.id.ivright);
        leftView = rootView.findViewById(R.id.ivleft);
        downView = rootView.findViewById(R.id.ivdwn);
        selectView = rootView.findViewById(R.id.tvsel);

        // The left and right arrows get no click listener here; they repeat through the touch
        // listeners set further down.
        cutOrSelectAllView.setOnClickListener(cursorClickListener);
        copyView.setOnClickListener(cursorClickListener);
        pasteView.setOnClickListener(cursorClickListener);
        deleteView.setOnClickListener(cursorClickListener);
        upView.setOnClickListener(cursorClickListener);
        downView.setOnClickListener(cursorClickListener);
        selectView.setOnClickListener(cursorClickListener);
        leftMostView.setOnClickListener(cursorClickListener);
        rightMostView.setOnClickListener(cursorClickListener);
        setContentView(rootView);
        setWidth(width);
        setHeight(height);
        setTouchable(true);
        // Color 0 is fully transparent, so only the content view's own backgrounds show.
        setBackgroundDrawable(new ColorDrawable(0));
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // If text is already selected when the popup is built, it starts in selection mode. The
        // highlight is still null at this point and is applied by the updateLabels call at the end
        // of applyTheme.
        if (!TextUtils.isEmpty(keyboard.getSelectedText(0))) {
            selectionActive = true;
            updateLabels();
        }
        // Holding the left arrow plays a click on press and sends one left key on each onRepeat
        // callback; in selection mode each such key extends the selection.
        leftView.setOnTouchListener(new RepeatTouchListener(400, 100) {
            @Override
            public void onPress() {
                SoundManager.getInstance().playClick(leftView);
            }

            @Override
            public void onRepeat(View view) {
                sendKey(KeyEvent.KEYCODE_DPAD_LEFT);
            }

        });
        rightView.setOnTouchListener(new RepeatTouchListener(400, 100) {
            @Override
            public void onPress() {
                SoundManager.getInstance().playClick(rightView);
            }

            @Override
            public void onRepeat(View view) {
                sendKey(KeyEvent.KEYCODE_DPAD_RIGHT);
            }
        });
        // Called last because it tints and sets backgrounds on the views found above and loads
        // selectedBackground. The keyboard itself is passed as the theme context.
        applyTheme(keyboard);
    }

    /**
     * The selection is read once per click, before any edit, so each branch acts on what was
     * selected when the button was pressed.
     */
    private final View.OnClickListener cursorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            SoundManager.getInstance().playClick(view);
            CharSequence selection = keyboard.getSelectedText(0);
            // The label of this button comes from the editor's real selection in updateLabels,
            // while this branch follows selectionActive.
            if (view.getId() == R.id.llall) {
                if (selectionActive) {
                    // With selection mode on but nothing selected, the cut does nothing and the
                    // mode stays on.
                    if (!TextUtils.isEmpty(selection)) {
                        ClipboardUtils.copy(context, "", selection.toString());
                        // Empty text with 0 replaces the selection with nothing; the delete branch
                        // uses the same call for a selection.
                        keyboard.onTextChanged("", 0);
                        ToastUtils.show(context, R.string.cut_success);
                        new EventTracker(context).setEvent("CursorView").addParam("click", "Cut").send();
                        selectionActive = false;
                    }
                } else {
                    // Select all takes its range from the extracted text: for a field holding
                    // "hello", length is 5 and the selection becomes 0 to 5. A null or empty
                    // result selects nothing and leaves the mode off.
                    ExtractedText extractedText = keyboard.getExtractedText(new ExtractedTextRequest(), 0);
                    int length = 0;
                    if (extractedText != null && !TextUtils.isEmpty(extractedText.text)) {
                        length = extractedText.text.length();
                    }
                    if (length > 0) {
                        keyboard.setSelection(0, length);
                        selectionActive = true;
                        new EventTracker(context).setEvent("CursorView").addParam("click", "SelectAll").send();
                    }
                }
                updateLabels();
            } else if (view.getId() == R.id.llcopy) {
                // Copy acts only on a nonempty selection and leaves selection mode unchanged.
                if (!TextUtils.isEmpty(selection)) {

                    ClipboardUtils.copy(context, "", selection.toString());
                    // Asks for all text before the cursor and collapses the selection to an offset
                    // equal to its length, so nothing stays selected after a copy. For "hello
                    // world" with "world" selected, if the keyboard reports "hello " before the
                    // cursor, both ends become 6.
                    CharSequence cs = keyboard.getTextBeforeCursor(Integer.MAX_VALUE, 0);
                    int anchor = cs.length();
                    keyboard.setSelection(anchor, anchor);
                    ToastUtils.show(context, R.string.copy_success);
                    new EventTracker(context).setEvent("CursorView").addParam("click", "Copy").send();
                }
            } else if (view.getId() == R.id.llpaste) {
                // An empty clipboard inserts nothing, but the labels are still refreshed.
                String text = ClipboardUtils.getText(context);
                if (!TextUtils.isEmpty(text)) {
                    keyboard.onTextChanged(text, 1);
                    new EventTracker(context).setEvent("CursorView").addParam("click", "Paste").send();
                }
                updateLabels();
            } else if (view.getId() == R.id.lldel) {
                // With no selection, removes one character before the cursor; otherwise removes
                // the selected text.
                if (TextUtils.isEmpty(selection)) {
                    keyboard.deleteSurroundingText(1, 0);
                } else {
                    keyboard.onTextChanged("", 0);
                }
                updateLabels();
            } else if (view.getId() == R.id.ivup) {
                sendKey(KeyEvent.KEYCODE_DPAD_UP);
            } else if (view.getId() == R.id.ivdwn) {
                sendKey(KeyEvent.KEYCODE_DPAD_DOWN);
            } else if (view.getId() == R.id.tvsel) {
                // Only flips the mode; it moves no cursor and selects nothing by itself.
                selectionActive = !selectionActive;
                updateLabels();
            } else if (view.getId() == R.id.left_most) {
                sendKey(KeyEvent.KEYCODE_MOVE_HOME);
            } else if (view.getId() == R.id.right_most) {
                sendKey(KeyEvent.KEYCODE_MOVE_END);
            }
        }
    };

    /**
     * The select button shows selectedBackground in selection mode. The first button reads Cut
     * when the editor has any selected text and Select all otherwise; a null selection counts as
     * none.
     */
    private void updateLabels() {
        if (selectionActive) {
            selectView.setBackground(selectedBackground);
        } else {
            selectView.setBackground(null);
        }
        CharSequence selection = keyboard.getSelectedText(0);
        boolean hasSelection = selection != null && selection.length() > 0;
        cutOrSelectAllView.setText(hasSelection ? R.string.cut : R.string.select_all);
    }

    /**
     * Builds a new state list on each call: the skin's pressed image while pressed, transparent
     * otherwise. Each view gets its own instance because a Drawable holds a single set of bounds
     * and state.
     */
    private Drawable createPressedBackground() {
        Drawable pressed = SkinManager.getSkinDrawable(
                context,
                "bkg_candidates_pressed.png",
                R.drawable.bkg_candidates_pressed
        );
        ColorDrawable nonePressed = new ColorDrawable(0);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressed);
        drawable.addState(new int[]{}, nonePressed);
        return drawable;
    }

    /**
     * The order is Shift down, key, Shift up, all on the same connection taken before the key is sent.
     */
    private void sendKey(int keyCode) {
        // Taken once, so the Shift down and Shift up go to the same connection.
        InputConnection connection = keyboard.getCurrentInputConnection();
        if (selectionActive) {
            ImeKeyEvents.sendShiftDown(connection);
        }
        // Without the surrounding Shift events the key only moves the cursor; with Shift held, a
        // cursor key extends the selection.
        keyboard.sendKeyCode(keyCode);
        if (selectionActive) {
            ImeKeyEvents.sendShiftUp(connection);
        }
        // Refreshed after each key, since a Shift-extended move can create or change the
        // selection, and the first button's label must follow it.
        updateLabels();
    }

    /**
     * Can be called again later to reskin. themeContext is used only to load the skin's pressed
     * image.
     */
    public void applyTheme(Context themeContext) {
        SkinManager.applyViewSkin(rootView, false);
        int textColor = SkinManager.getColor("color_mini_setting_text", 0xFF55677D);
        // Dividers use the text color with an alpha value of 153 passed to ColorUtils.withAlpha;
        // the text color falls back to 0xFF55677D if the skin has none.
        int DividerColor = ColorUtils.withAlpha(textColor, 153.0f);
        // If the skin image fails to load, selectedBackground keeps its earlier value. The select
        // view gets a fallback background only under the default skin.
        try {
            Drawable selectedBg = SkinManager.getSkinDrawable(
                    themeContext,
                    "bkg_candidates_pressed.png",
                    R.drawable.bkg_candidates_pressed
            );
            selectedBackground = selectedBg;
            selectView.setBackground(selectedBg);
        } catch (Exception e) {
            if (SkinManager.isDefaultSkin()) {
                selectView.setBackgroundResource(R.drawable.mini_setting_item_bkg);
            }
        }
        // A text color of 0 skips all tinting, pressed backgrounds, divider colors and text
        // colors, leaving the layout's own.
        if (textColor != 0) {
            SkinManager.tintImage(upView, textColor);
            SkinManager.tintImage(leftView, textColor);
            SkinManager.tintImage(downView, textColor);
            SkinManager.tintImage(rightView, textColor);
            SkinManager.tintImage(leftMostView, textColor);
            SkinManager.tintImage(rightMostView, textColor);
            upView.setBackground(createPressedBackground());
            leftView.setBackground(createPressedBackground());
            downView.setBackground(createPressedBackground());
            rightView.setBackground(createPressedBackground());
            leftMostView.setBackground(createPressedBackground());
            rightMostView.setBackground(createPressedBackground());
            deleteView.setBackground(createPressedBackground());
            cutOrSelectAllView.setBackground(createPressedBackground());
            copyView.setBackground(createPressedBackground());
            pasteView.setBackground(createPressedBackground());
            rootView.findViewById(com.lorrelix.imageeditor.R.id.bottom_divider).setBackgroundColor(DividerColor);
            rootView.findViewById(R.id.cursor_d1).setBackgroundColor(DividerColor);
            rootView.findViewById(R.id.cursor_d2).setBackgroundColor(DividerColor);
            rootView.findViewById(R.id.cursor_d3).setBackgroundColor(DividerColor);
            rootView.findViewById(R.id.cursor_d4).setBackgroundColor(DividerColor);
            rootView.findViewById(R.id.cursor_d5).setBackgroundColor(DividerColor);
            rootView.findViewById(R.id.cursor_d6).setBackgroundColor(DividerColor);
            rootView.findViewById(R.id.cursor_d7).setBackgroundColor(DividerColor);
            rootView.findViewById(R.id.cursor_d8).setBackgroundColor(DividerColor);
            rootView.findViewById(R.id.cursor_d9).setBackgroundColor(DividerColor);
            selectView.setTextColor(textColor);
            deleteView.setTextColor(textColor);
            cutOrSelectAllView.setTextColor(textColor);
            copyView.setTextColor(textColor);
            pasteView.setTextColor(textColor);

        }
        // Needed after the unconditional background set above: outside selection mode it clears
        // the select view's highlight again, and it sets the first button's label.
        updateLabels();
    }

}
