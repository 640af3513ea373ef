/*
 * Paints the current Keyboard and turns touches into KeyboardActionListener calls. onMeasure lays
 * the keys out for the view width and sets the label size, and onDraw paints each key inside the
 * padding. onTouchEvent passes touches to pressKey and releaseKey, which share currentKey, the
 * slide buffer and the static keyRepeating flag. A repeatable key starts a main-looper Handler
 * loop that releaseKey stops. The preview popup is built on the first press that shows it and is
 * reused after that.
 */
package com.lorrelix.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lorrelix.ime.font.FontManager;
import com.lorrelix.keyboard.config.KeyboardApp;
import com.lorrelix.keyboard.slide.SlideManager;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.util.KeySoundUtil;

/**
 * Draws a Keyboard and turns touches into key events for its KeyboardActionListener: the key
 * under the finger is pressed on down (with its preview above it when previews are on) and sent
 * on up; a repeatable key (delete) repeats while held. With glide typing on, a finger drawn from
 * a letter over other letters gives those letters to the listener instead of typing the first.
 */
public class KeyboardView extends View {
    /**
     * Milliseconds a repeatable key must be held before its first repeat; later repeats follow
     * every REPEAT_INTERVAL ms.
     */
    private static final int REPEAT_START = 400;
    private static final int REPEAT_INTERVAL = 50;
    /**
     * Static, so every KeyboardView shares it: the first repeat sets it, and the next press or any
     * release clears it.
     */
    private static boolean keyRepeating;

    private Keyboard keyboard;
    private KeyboardActionListener listener;
    /**
     * The key held by the current touch, null between touches; the repeat loop and the move and up
     * handling check it to tell whether the touch began on a key.
     */
    private KeyboardProvider.KeyboardKey currentKey;
    private boolean previewEnabled = true;
    private PopupWindow previewPopup;
    private PreviewTextView previewText;
    private int previewTextColor = 0xFF202124;
    private Drawable previewTextBackground;
    private final Paint keyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /** The letters of the keys passed since the finger went down, each once in a row. */
    private final StringBuilder slide = new StringBuilder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Each run sends the held key again and posts itself again. A delete key held for one second
     * is sent at 400, 450, ... 1000 ms, which is 13 times; the loop stops once currentKey is null
     * or the callback is removed.
     */
    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (currentKey != null) {
                // With this set, releaseKey skips its own send, so lifting the finger does not
                // type the key one extra time.
                keyRepeating = true;
                KeySoundUtil.playKeyClick(currentKey.codes[0], true, KeyboardView.this);
                sendKey(currentKey);
                handler.postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(0xFF202124);
    }

    public static boolean isKeyRepeating() {
        return keyRepeating;
    }

    public void setOnKeyboardActionListener(KeyboardActionListener listener) {
        this.listener = listener;
    }

    public void setKeyboard(Keyboard keyboard) {
        this.keyboard = keyboard;
        // A width of 0 means the view is not measured yet; onMeasure lays the keys out then.
        if (getWidth() > 0) {
            keyboard.layout(getWidth());
        }
        // A new keyboard can have another height, which onMeasure reads from it.
        requestLayout();
        invalidate();
    }

    public Keyboard getKeyboard() {
        return keyboard;
    }

    /** Shift on gives upper case to the next letter; off clears any shift, caps lock too. */
    public void setShifted(boolean shifted) {
        if (keyboard != null) {
            // Math.max keeps caps lock: state 2 stays 2 and state 0 becomes 1.
            keyboard.setShiftState(shifted ? Math.max(1, keyboard.getShiftState()) : 0);
            invalidateAllKeys();
        }
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    /** Previews show while this view allows them and the key preview setting is on. */
    public boolean isPreviewEnabled() {
        // Both this view's flag and the app-wide setting must be on.
        return previewEnabled && KeyboardApp.instance.isPreviewEnabled();
    }

    public boolean isPreviewShowing() {
        return previewPopup != null && previewPopup.isShowing();
    }

    public CharSequence getPreviewText() {
        return previewText == null ? null : previewText.getText();
    }

    public float getKeyTextSize() {
        return textPaint.getTextSize();
    }

    /** Lays the keyboard out again, after its size or the key text size changed. */
    public void refreshKeyboard() {
        requestLayout();
        invalidate();
    }

    public void invalidateAllKeys() {
        invalidate();
    }

    public void invalidateKey(KeyboardProvider.KeyboardKey key) {
        invalidate(key.x, key.y, key.x + key.width, key.y + key.height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec whatever its mode; the height is the keyboard's height
        // plus the vertical padding, or 0 with no keyboard.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (keyboard != null && width > 0) {
            keyboard.layout(width);
            // Labels follow the key text size setting, sized from the keyboard width.
            KeyboardSizeHelper.INSTANCE.setKeyboardWidth(width);
            boolean land = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            // A tenth of the width is passed in, so a 1080 px wide view passes 108.
            textPaint.setTextSize(KeyboardSizeHelper.INSTANCE.computeKeyHeight(width / 10, land));
        }
        setMeasuredDimension(width, keyboard == null ? 0 : keyboard.getHeight() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (keyboard == null) {
            return;
        }
        // An inset of 3 dp on each side of a key, also used as half the corner radius.
        float gap = getResources().getDisplayMetrics().density * 3;
        textPaint.setColor(KeyboardTheme.getKeyTextColor());
        textPaint.setTypeface(FontManager.getInstance().getTypeface());
        for (KeyboardProvider.Key key : keyboard.getKeys()) {
            // Negative codes (shift, mode change, delete and the like) and code 10 (enter) count
            // as function keys for colour and image.
            boolean function = key.codes[0] < 0 || key.codes[0] == 10;
            keyPaint.setColor(KeyboardTheme.getKeyColor(function, key.pressed));
            // Caps lock paints the shift key blue, but only where the skin has no key image, since
            // an image is drawn instead of the rounded rectangle.
            if (key.codes[0] == KeyboardProvider.KEYCODE_SHIFT && keyboard.isShiftLocked()) {
                keyPaint.setColor(0xFF4C8BF5);
            }
            rect.set(key.x + gap, key.y + gap, key.x + key.width - gap, key.y + key.height - gap);
            // Key positions are relative to the padded area; onTouchEvent subtracts the same
            // padding.
            rect.offset(getPaddingLeft(), getPaddingTop());
            android.graphics.drawable.Drawable image = KeyboardTheme.getKeyImage(function, key.pressed);
            if (image != null) {
                image.setBounds((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
                image.draw(canvas);
            } else {
                canvas.drawRoundRect(rect, gap * 2, gap * 2, keyPaint);
            }
            if (key.icon != null) {
                // The icon is a square half the key's shorter side, centred.
                int size = (int) Math.min(rect.width(), rect.height()) / 2;
                int left = (int) rect.centerX() - size / 2;
                int top = (int) rect.centerY() - size / 2;
                key.icon.setBounds(left, top, left + size, top + size);
                key.icon.draw(canvas);
            } else {
                CharSequence label = keyboard.getDisplayLabel(key);
                if (label != null) {
                    // A long label (the enter key's action) shrinks to fit its key.
                    float size = textPaint.getTextSize();
                    // The label is scaled only down. At a text size of 40, with 100 px free and a
                    // label 200 px wide, the size becomes 20; a label that fits keeps 40.
                    textPaint.setTextSize(Math.min(size, size * (rect.width() - gap * 2) / textPaint.measureText(label.toString())));
                    // Moves the baseline so the middle of the glyphs sits on the key's centre;
                    // ascent is negative.
                    float y = rect.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
                    canvas.drawText(label.toString(), rect.centerX(), y, textPaint);
                    // The base size is restored so the next key starts from it.
                    textPaint.setTextSize(size);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (keyboard == null) {
            return false;
        }
        // Brings the touch into the keys' coordinates, which leave out the padding.
        int x = (int) event.getX() - getPaddingLeft();
        int y = (int) event.getY() - getPaddingTop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                KeyboardProvider.Key key = keyboard.getKeyAt(x, y);
                if (key != null) {
                    slide.setLength(0);
                    // The slide starts with the pressed key's code as a char; if that is not a
                    // letter, no glide is reported on up.
                    slide.append((char) key.codes[0]);
                    pressKey(key, x, y);
                }
                // true is returned even off the keys so that the move and up events still come
                // here; with no key pressed, up sends nothing.
                return true;
            case MotionEvent.ACTION_MOVE:
                KeyboardProvider.Key over = keyboard.getKeyAt(x, y);
                // Only a letter different from the last one is added, so dragging over a, s, s, d
                // gives "asd". Moving never changes the pressed key.
                if (currentKey != null && over != null && SlideManager.getInstance().isEnabled()
                        && Character.isLetter(over.codes[0]) && slide.charAt(slide.length() - 1) != over.codes[0]) {
                    slide.append((char) over.codes[0]);
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A glide needs a touch that began on a key, at least two letters and a letter
                // first. A plain tap on "a" leaves "a" alone and is sent as usual.
                boolean glide = currentKey != null && slide.length() > 1 && Character.isLetter(slide.charAt(0));
                // Releasing first unpresses the key and calls onKeyReleased before onSlide; during
                // a glide the pressed key is not sent.
                releaseKey(!glide);
                if (glide && listener != null) {
                    listener.onSlide(slide.toString().toCharArray());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled touch lets go of the key without sending it.
                releaseKey(false);
                return true;
            default:
                return true;
        }
    }

    private void pressKey(KeyboardProvider.KeyboardKey key, int x, int y) {
        currentKey = key;
        key.pressed = true;
        // Clears a flag left by an earlier repeat, so this press is sent on release.
        keyRepeating = false;
        KeySoundUtil.playKeyClick(key.codes[0], false, this);
        if (listener != null) {
            // onKeyPress gets the raw first code, not the shifted one that sendKey uses.
            listener.onKeyPress(key.codes[0], x, y);
            listener.positionKeyPreview(key, x, y, false);
        }
        // No preview is shown for function keys (negative codes), enter (10) or space.
        if (key.codes[0] >= 0 && key.codes[0] != 10 && key.codes[0] != ' ' && isPreviewEnabled()) {
            showPreview(key);
        }
        if (key.repeatable) {
            handler.postDelayed(repeat, REPEAT_START);
        }
        invalidateKey(key);
    }

    private void releaseKey(boolean send) {
        KeyboardProvider.KeyboardKey key = currentKey;
        // The repeat is removed before currentKey is cleared, so no further repeat sends the key.
        handler.removeCallbacks(repeat);
        currentKey = null;
        dismissPreview();
        if (key == null) {
            return;
        }
        key.pressed = false;
        invalidateKey(key);
        // The key is sent only on a normal release with no repeats; the flag is then reset for the
        // next key.
        if (send && !keyRepeating) {
            sendKey(key);
        }
        keyRepeating = false;
        if (listener != null) {
            listener.onKeyReleased(key.codes[0]);
        }
    }

    private void sendKey(KeyboardProvider.KeyboardKey key) {
        if (listener == null) {
            return;
        }
        // A key with output text sends that text instead of its codes. Otherwise onKeyInput gets
        // the shift-adjusted code, all the key's codes, multi-tap index 0 and fromUI true.
        if (keyboard.hasText(key)) {
            listener.onKeyText(key, key.keyText);
        } else {
            listener.onKeyInput(keyboard.getOutputCode(key), key, 0, key.codes, true);
        }
    }

    private void showPreview(KeyboardProvider.KeyboardKey key) {
        // A view with no window token cannot anchor a popup, so nothing is shown.
        if (getWindowToken() == null) {
            return;
        }
        if (previewPopup == null) {
            previewText = new PreviewTextView(getContext());
            previewText.setGravity(Gravity.CENTER);
            previewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            previewText.setTextColor(previewTextColor);
            if (previewTextBackground != null) {
                previewText.setBackground(previewTextBackground);
            } else {
                previewText.setBackgroundColor(0xFFFFFFFF);
            }
            previewPopup = new PopupWindow(previewText, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Clipping is off so the popup can reach above the window's top edge. It is
            // untouchable so the touches still reach the keys.
            previewPopup.setClippingEnabled(false);
            previewPopup.setTouchable(false);
        }
        previewText.setText(keyboard.getDisplayLabel(key));
        previewPopup.setWidth(key.width);
        previewPopup.setHeight(key.height);
        int[] location = new int[2];
        getLocationInWindow(location);
        // The popup is the key's size and sits one key height above the key, in window
        // coordinates.
        previewPopup.showAtLocation(this, Gravity.NO_GRAVITY, location[0] + key.x, location[1] + key.y - key.height);
    }

    private void dismissPreview() {
        if (previewPopup != null && previewPopup.isShowing()) {
            previewPopup.dismiss();
        }
    }

    /** True while a key preview is up. */
    public boolean isPopupShowing() {
        // Same result as isPreviewShowing.
        return previewPopup != null && previewPopup.isShowing();
    }

    /** Drops a key held when the input view closes, with its preview. */
    public void reset() {
        // Stops any repeat, dismisses the preview, unpresses the key and calls onKeyReleased,
        // without sending the key.
        releaseKey(false);
    }

    /** Lets go of the preview window; it is made again on the next key press. */
    public void releaseMemory() {
        dismissPreview();
        // With these nulled, the next preview builds a new popup from the current colour and
        // background.
        previewPopup = null;
        previewText = null;
    }

    public void setPreviewTextColor(int color) {
        previewTextColor = color;
        // The colour is also applied to a popup that already exists.
        if (previewText != null) {
            previewText.setTextColor(color);
        }
    }

    public Drawable getPreviewTextBackground() {
        return previewTextBackground;
    }

    public void setPreviewTextBackground(Drawable background) {
        previewTextBackground = background;
        if (previewText != null) {
            previewText.setBackground(background);
        }
    }

    /** The keyboard's rows changed (a row shown or hidden): the next draw lays the keys out again. */
    public void setKeyboardChanged(boolean changed) {
        if (changed) {
            refreshKeyboard();
        }
    }

    /** The keys' labels or states changed (shift); with relayout the keys are laid out again too. */
    public void refreshKeys(boolean relayout) {
        if (relayout) {
            refreshKeyboard();
        } else {
            invalidateAllKeys();
        }
    }

    /** Keys were shown or hidden on the keyboard: it is laid out again. */
    public void reloadKeys() {
        refreshKeys(true);
    }

    /** The skin's preview colours go to the key preview, and the keys are drawn again. */
    public void applySkin(Context context) {
        // The current colour is the fallback when the skin does not define one.
        setPreviewTextColor(SkinManager.getColor("color_preview_text", previewTextColor));
        invalidateAllKeys();
    }
}
