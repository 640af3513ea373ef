package com.lorrelix.ime.correct;

/**
 * Gives each Arabic letter the form it takes in its place in the word (isolated, final, initial,
 * medial; Unicode presentation forms), so that a word split into separately drawn letters by the
 * correction marks still shows joined.
 */
public class ArabicTextConverter {
    /** Letters U+0621..U+063A then U+0641..U+064A, in the order of their presentation forms from U+FE80. */
    private static final String LETTERS = "\u0621\u0622\u0623\u0624\u0625\u0626\u0627\u0628\u0629\u062a\u062b\u062c"
            + "\u062d\u062e\u062f\u0630\u0631\u0632\u0633\u0634\u0635\u0636\u0637\u0638\u0639\u063a\u0641\u0642"
            + "\u0643\u0644\u0645\u0646\u0647\u0648\u0649\u064a";
    /** How many forms each letter has: 1 joins no side, 2 joins the letter before, 4 both sides. */
    private static final int[] FORMS = {1, 2, 2, 2, 2, 4, 2, 4, 2, 4, 4, 4, 4, 4, 2, 2, 2, 2, 4, 4, 4, 4, 4, 4, 4, 4,
            4, 4, 4, 4, 4, 4, 4, 2, 2, 4};
    private static final char TATWEEL = '\u0640';

    public static String convert(String word) {
        if (word == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(word.length());
        for (int i = 0; i < word.length(); i++) {
            char c = word.charAt(i);
            int index = LETTERS.indexOf(c);
            if (index < 0) {
                out.append(c);
                continue;
            }
            boolean joinsBefore = i > 0 && forms(word.charAt(i - 1)) == 4 && FORMS[index] > 1;
            boolean joinsAfter = i + 1 < word.length() && FORMS[index] == 4 && forms(word.charAt(i + 1)) > 1;
            int form = joinsBefore && joinsAfter ? 3 : joinsBefore ? 1 : joinsAfter ? 2 : 0;
            out.append((char) (first(index) + form));
        }
        return out.toString();
    }

    private static int forms(char c) {
        if (c == TATWEEL) {
            return 4;
        }
        int index = LETTERS.indexOf(c);
        return index < 0 ? 0 : FORMS[index];
    }

    private static int first(int index) {
        int code = 0xFE80;
        for (int i = 0; i < index; i++) {
            code += FORMS[i];
        }
        return code;
    }
}
