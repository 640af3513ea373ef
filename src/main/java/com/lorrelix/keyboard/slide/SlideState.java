/*
 * Builds arrays that describe the keyboard's keys for a glide model. Each collect method first
 * runs select over keyboard.getKeys(), which keeps the keys whose first code passes the filter. It
 * then maps those keys, in order, to chars, shorts, ints, texts or normalised centre points. All
 * of them use the same select pass, so with the same keyboard and filter, index i names the same
 * key in every array, provided getKeys keeps its order between calls. In the coordinate array that
 * key sits at 2i and 2i+1. The class also holds one shared volatile flag, isSliding.
 */
package com.lorrelix.keyboard.slide;

import com.lorrelix.keyboard.KeyboardProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

/**
 * Whether a glide across the keys is under way.
 */
public class SlideState {
    /**
     * Volatile, so a write made on one thread is seen by reads on any other thread without extra
     * locking.
     */
    public static volatile boolean isSliding;

    /** The first codes of the keys that pass, as chars: the letters the glide model knows. */
    public static char[] collectChars(KeyboardProvider keyboard, IntPredicate filter) {
        List<KeyboardProvider.Key> keys = select(keyboard, filter);
        char[] chars = new char[keys.size()];
        for (int i = 0; i < chars.length; i++) {
            // The char cast keeps only the low 16 bits, so a code above 0xFFFF loses its high
            // bits: 0x1F600 becomes 0xF600.
            chars[i] = (char) keys.get(i).codes[0];
        }
        return chars;
    }

    public static short[] collectShortCodes(KeyboardProvider keyboard, IntPredicate filter) {
        List<KeyboardProvider.Key> keys = select(keyboard, filter);
        short[] codes = new short[keys.size()];
        for (int i = 0; i < codes.length; i++) {
            // The short cast wraps codes above 32767 to negative values: 40000 becomes -25536.
            codes[i] = (short) keys.get(i).codes[0];
        }
        return codes;
    }

    public static int[] collectIntCodes(KeyboardProvider keyboard, IntPredicate filter) {
        List<KeyboardProvider.Key> keys = select(keyboard, filter);
        int[] codes = new int[keys.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = keys.get(i).codes[0];
        }
        return codes;
    }

    /** The texts of the keys that pass (their key text, else their code). */
    public static String[] collectStrings(KeyboardProvider keyboard, IntPredicate filter) {
        List<KeyboardProvider.Key> keys = select(keyboard, filter);
        String[] texts = new String[keys.size()];
        for (int i = 0; i < texts.length; i++) {
            KeyboardProvider.Key key = keys.get(i);
            // Character.toChars gives two chars (a surrogate pair) for a code point above 0xFFFF,
            // and throws IllegalArgumentException for a value that is not a valid code point, such
            // as a negative code.
            texts[i] = key.keyText != null ? key.keyText : new String(Character.toChars(key.codes[0]));
        }
        return texts;
    }

    /** The centres of the keys that pass, x then y, as parts of the keyboard's width and height. */
    public static double[] collectCharCoordinates(KeyboardProvider keyboard, IntPredicate filter) {
        List<KeyboardProvider.Key> keys = select(keyboard, filter);
        // Each key takes two slots, x then y.
        double[] values = new double[keys.size() * 2];
        // The divisor is at least 1, so a keyboard with zero width or height yields raw pixel
        // values instead of infinity or NaN.
        double width = Math.max(1, keyboard.getWidth());
        double height = Math.max(1, keyboard.getHeight());
        for (int i = 0; i < keys.size(); i++) {
            KeyboardProvider.Key key = keys.get(i);
            // A key at x=100 with width 50 on a 600-wide keyboard gives (100 + 25) / 600 ≈ 0.208.
            values[2 * i] = (key.x + key.width / 2.0) / width;
            values[2 * i + 1] = (key.y + key.height / 2.0) / height;
        }
        return values;
    }

    /**
     * Returns exactly the centres that collectCharCoordinates computes.
     */
    public static double[] collectStringCoordinates(KeyboardProvider keyboard, IntPredicate filter) {
        return collectCharCoordinates(keyboard, filter);
    }

    private static List<KeyboardProvider.Key> select(KeyboardProvider keyboard, IntPredicate filter) {
        List<KeyboardProvider.Key> keys = new ArrayList<>();
        for (KeyboardProvider.Key key : keyboard.getKeys()) {
            // Only codes[0] is tested, so each key must have at least one code.
            if (filter.test(key.codes[0])) {
                keys.add(key);
            }
        }
        return keys;
    }
}
