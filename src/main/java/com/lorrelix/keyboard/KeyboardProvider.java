package com.lorrelix.keyboard;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;

import com.lorrelix.keyboard.config.KeyboardConfig;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A keyboard layout read from res/xml: {@code <Keyboard keyHeight>} holding {@code <Row>}s of
 * {@code <Key>}s. A key's code defaults to its label's first character; a key without keyWidth
 * shares what the row's sized keys leave. Keys are laid out for a width with {@link #layout(int)}.
 * The shift state is 0 (off), 1 (next letter upper case) or 2 (caps lock).
 */
public class KeyboardProvider {
    public static final int KEYCODE_SHIFT = -1;
    public static final int KEYCODE_MODE_CHANGE = -2;
    public static final int KEYCODE_ALPHABET = -3;
    public static final int KEYCODE_SYMBOL_PAGE = -4;
    public static final int KEYCODE_DELETE = -5;
    public static final int KEYCODE_LANGUAGE = -101;

    /** A key of the layout, with its position in pixels once laid out. */
    public static class KeyboardKey {
        public int[] codes;
        public CharSequence label;
        public Drawable icon;
        public String keyText;
        public boolean repeatable;
        public boolean pressed;
        public boolean isLanguageKey;
        /** The key that flips the keyboard to its other layout. */
        public boolean isLayoutSwitchKey;
        /** Text the key adds after what it types (a space or a closing mark). */
        public String suffixText;
        boolean latin;
        public int x, y, width, height;
        float widthPercent;
        private final KeyboardProvider keyboard;

        KeyboardKey(KeyboardProvider keyboard) {
            this.keyboard = keyboard;
        }

        public KeyboardProvider getKeyboard() {
            return keyboard;
        }

    }

    /** The key type the guides and the current keyboard hand out. */
    public static class Key extends KeyboardKey {
        Key(KeyboardProvider keyboard) {
            super(keyboard);
        }
    }

    private final List<Key> keys = new ArrayList<>();
    private final List<List<Key>> rows = new ArrayList<>();
    private final KeyboardConfig config;
    private int keyHeight;
    private int height;
    private boolean rtl;
    private int shiftState;
    private int width;
    private boolean actionEnabled = true;
    private boolean latinVisible = true;
    private float widthScale;

    public KeyboardProvider(Context context, KeyboardConfig config) {
        this.config = config;
        widthScale = config.getWidthRatio();
        loadKeyboard(context, config.getLayoutXml());
    }

    private void loadKeyboard(Context context, int xmlId) {
        keyHeight = dp(context, 50);
        try (XmlResourceParser parser = context.getResources().getXml(xmlId)) {
            List<Key> row = null;
            int event;
            while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("Keyboard".equals(tag)) {
                    String h = parser.getAttributeValue(null, "keyHeight");
                    if (h != null) {
                        keyHeight = dp(context, Integer.parseInt(h.replace("dp", "")));
                    }
                    rtl = parser.getAttributeBooleanValue(null, "rtl", false);
                } else if ("Row".equals(tag)) {
                    row = new ArrayList<>();
                    rows.add(row);
                } else if ("Key".equals(tag) && row != null) {
                    Key key = new Key(this);
                    key.label = parser.getAttributeValue(null, "keyLabel");
                    String codes = parser.getAttributeValue(null, "codes");
                    key.codes = codes != null ? parseCodes(codes)
                            : new int[]{Character.codePointAt(key.label, 0)};
                    key.keyText = parser.getAttributeValue(null, "keyOutputText");
                    key.repeatable = parser.getAttributeBooleanValue(null, "isRepeatable", false);
                    key.isLanguageKey = key.codes[0] == KEYCODE_LANGUAGE;
                    key.isLayoutSwitchKey = parser.getAttributeBooleanValue(null, "isLayoutSwitchKey", false);
                    key.suffixText = parser.getAttributeValue(null, "suffixText");
                    key.latin = parser.getAttributeBooleanValue(null, "isLatin", false);
                    String w = parser.getAttributeValue(null, "keyWidth");
                    key.widthPercent = w != null ? Float.parseFloat(w.replace("%p", "")) : 0f;
                    row.add(key);
                    keys.add(key);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Bad keyboard layout " + context.getResources().getResourceEntryName(xmlId), e);
        }
        height = keyHeight * rows.size();
    }

    private static int[] parseCodes(String codes) {
        String[] parts = codes.split(",");
        int[] result = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            result[i] = Integer.parseInt(parts[i].trim());
        }
        return result;
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /** Places the keys across totalWidth, right to left for RTL layouts. */
    public void layout(int totalWidth) {
        width = totalWidth;
        int y = 0;
        for (List<Key> row : rows) {
            float sized = 0;
            int unsized = 0;
            for (Key key : row) {
                if (isHidden(key)) {
                    continue;
                }
                sized += key.widthPercent;
                if (key.widthPercent == 0) {
                    unsized++;
                }
            }
            float share = unsized == 0 ? 0 : Math.max(0, 100f - sized) / unsized;
            float x = 0;
            for (Key key : row) {
                float w = isHidden(key) ? 0 : totalWidth * (key.widthPercent == 0 ? share : key.widthPercent) / 100f;
                key.width = Math.round(w);
                key.x = rtl ? Math.round(totalWidth - x - w) : Math.round(x);
                key.y = y;
                key.height = keyHeight;
                x += w;
            }
            y += keyHeight;
        }
    }

    /** The key at a point, or null. */
    public Key getKeyAt(int x, int y) {
        for (Key key : keys) {
            if (x >= key.x && x < key.x + key.width && y >= key.y && y < key.y + key.height) {
                return key;
            }
        }
        return null;
    }

    /** The first key sending code, or null. */
    public Key findKey(int code) {
        for (Key key : keys) {
            if (key.codes[0] == code) {
                return key;
            }
        }
        return null;
    }

    public List<Key> getKeys() {
        return keys;
    }

    public KeyboardConfig getConfig() {
        return config;
    }

    public String getKeyboardName() {
        return config.getName();
    }

    public String getKeyboardId() {
        return config.getKeyboardId();
    }

    public int getHeight() {
        return height;
    }

    public int getShiftState() {
        return shiftState;
    }

    public void setShiftState(int shiftState) {
        this.shiftState = shiftState;
    }

    public boolean isShifted() {
        return shiftState != 0;
    }

    public boolean isShiftLocked() {
        return shiftState == 2;
    }

    public void clearShift() {
        shiftState = 0;
    }

    /** The label a key shows: letters in upper case while shifted. */
    public CharSequence getDisplayLabel(KeyboardKey key) {
        if (key.label == null) {
            return null;
        }
        if (isShifted() && key.label.length() == 1 && Character.isLetter(key.codes[0])) {
            return key.label.toString().toUpperCase();
        }
        return key.label;
    }

    /** The code a key sends: letters in upper case while shifted. */
    public int getOutputCode(KeyboardKey key) {
        int code = key.codes[0];
        return isShifted() && Character.isLetter(code) ? Character.toUpperCase(code) : code;
    }

    public boolean hasText(KeyboardKey key) {
        return !TextUtils.isEmpty(key.keyText);
    }

    private boolean isHidden(KeyboardKey key) {
        return key.latin && !latinVisible;
    }

    /** Shows or hides the Latin letter keys; the keys are laid out again on the next layout. */
    public void setLatinVisible(boolean visible) {
        latinVisible = visible;
    }

    /** The width the keys were laid out for. */
    public int getWidth() {
        return width;
    }

    /** Whether the enter key performs the field's action (off while there is nothing to send). */
    public boolean isActionEnabled() {
        return actionEnabled;
    }

    public void setActionEnabled(boolean enabled) {
        actionEnabled = enabled;
    }

    /** New key heights sharing totalHeight, at a width scale (the part of the view's width). */
    public void resize(int totalHeight, float widthScale) {
        if (!rows.isEmpty() && totalHeight > 0) {
            keyHeight = totalHeight / rows.size();
            height = keyHeight * rows.size();
        }
        this.widthScale = widthScale;
        if (width > 0) {
            layout(width);
        }
    }

    public float getWidthScale() {
        return widthScale;
    }
}
