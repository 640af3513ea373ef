/*
 * Case helpers for key codes and key texts: a lowercase-letter test, and uppercase mapping of one
 * code point or of a char array, where the array form returns a new array.
 */
package com.lorrelix.baselibrary.utils;

/** Letter case of key codes and key texts. */
public class CharCaseUtils {
    public static boolean isLowerCaseLetter(int code) {
        // Non-letters never count, even where Character.isLowerCase alone would accept them.
        return Character.isLetter(code) && Character.isLowerCase(code);
    }

    public static int toUpperCaseCode(int code) {
        return Character.toUpperCase(code);
    }

    public static char[] toUpperCase(char[] chars) {
        char[] out = new char[chars.length];
        for (int i = 0; i < chars.length; i++) {
            out[i] = Character.toUpperCase(chars[i]);
        }
        return out;
    }
}
