/*
 * Transliterates Cyrillic Kazakh to Latin one character at a time, through a lowercase lookup
 * table built in the static block; characters not in the table pass through unchanged, and null
 * returns null.
 */
package com.lorrelix.baselibrary.utils;

import java.util.HashMap;
import java.util.Map;

/** Converts Kazakh written in Cyrillic to the Latin Qazaq alphabet (2021); other text stays. */
public class QazaqConverter {
    private static final Map<Character, String> MAP = new HashMap<>();

    static {
        String[][] pairs = {{"а", "a"}, {"ә", "ä"}, {"б", "b"}, {"в", "v"}, {"г", "g"}, {"ғ", "ğ"}, {"д", "d"},
                {"е", "e"}, {"ё", "io"}, {"ж", "j"}, {"з", "z"}, {"и", "i"}, {"й", "i"}, {"к", "k"}, {"қ", "q"},
                {"л", "l"}, {"м", "m"}, {"н", "n"}, {"ң", "ñ"}, {"о", "o"}, {"ө", "ö"}, {"п", "p"}, {"р", "r"},
                {"с", "s"}, {"т", "t"}, {"у", "u"}, {"ұ", "ū"}, {"ү", "ü"}, {"ф", "f"}, {"х", "h"}, {"һ", "h"},
                {"ц", "ts"}, {"ч", "ch"}, {"ш", "ş"}, {"щ", "şş"}, {"ъ", ""}, {"ы", "y"}, {"і", "ı"}, {"ь", ""},
                {"э", "e"}, {"ю", "iu"}, {"я", "ia"}};
        for (String[] pair : pairs) {
            // Each key is the single char of its Cyrillic string; the Latin side may be empty or
            // several letters long.
            MAP.put(pair[0].charAt(0), pair[1]);
        }
    }

    public static String convert(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char lower = Character.toLowerCase(c);
            String latin = MAP.get(lower);
            if (latin == null) {
                out.append(c);
            } else if (c != lower && !latin.isEmpty()) {
                // An uppercase Cyrillic letter capitalises only the first Latin letter, so Ч gives
                // Ch, and a Latin i becomes dotted İ, so Ю gives İu; an empty mapping such as ъ
                // simply drops the letter.
                out.append(latin.charAt(0) == 'i' ? '\u0130' : Character.toUpperCase(latin.charAt(0))).append(latin.substring(1));
            } else {
                out.append(latin);
            }
        }
        return out.toString();
    }
}
