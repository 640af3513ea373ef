package com.lorrelix.util;

/** Text shown in one line: line breaks and runs of blanks become one space. */
public class TextUtil {
    public static String formatText(String text) {
        return text == null ? "" : text.replaceAll("\\s+", " ").trim();
    }
}
