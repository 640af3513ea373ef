package com.lorrelix.baselibrary.utils;

/** Text helpers. */
public class StringUtils {
    /** The text trimmed, with runs of blanks made one space. */
    public static String clean(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ");
    }
}
