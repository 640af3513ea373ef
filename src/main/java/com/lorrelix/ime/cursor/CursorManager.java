/*
 * A single shared instance decides where a word ends: at a fixed list of separators, including the
 * Arabic comma, semicolon and question mark, or by the Unicode general category of a code point.
 */
package com.lorrelix.ime.cursor;

/** Character classes the cursor and candidate code stop at. */
public class CursorManager {
    private static final CursorManager INSTANCE = new CursorManager();
    private static final String SEPARATORS = " \n\t.,;:!?¡¿،؛؟()[]{}\"'«»";

    public static CursorManager getInstance() {
        return INSTANCE;
    }

    /**
     * Takes a char, not a code point, so a surrogate half never matches.
     */
    public boolean isSeparator(char c) {
        return SEPARATORS.indexOf(c) >= 0;
    }

    public boolean isPunctuation(int codePoint) {
        int type = Character.getType(codePoint);
        // Symbols such as + or $ are not counted here; isSymbol covers those categories.
        return type == Character.CONNECTOR_PUNCTUATION || type == Character.DASH_PUNCTUATION
                || type == Character.START_PUNCTUATION || type == Character.END_PUNCTUATION
                || type == Character.INITIAL_QUOTE_PUNCTUATION || type == Character.FINAL_QUOTE_PUNCTUATION
                || type == Character.OTHER_PUNCTUATION;
    }

    public boolean isSymbol(int codePoint) {
        int type = Character.getType(codePoint);
        return type == Character.MATH_SYMBOL || type == Character.CURRENCY_SYMBOL
                || type == Character.MODIFIER_SYMBOL || type == Character.OTHER_SYMBOL;
    }
}
