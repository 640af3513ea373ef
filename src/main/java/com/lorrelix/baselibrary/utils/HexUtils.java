package com.lorrelix.baselibrary.utils;

/** Colours as the skin files write them. */
public class HexUtils {
    /** The colour as #AARRGGBB. */
    public static String toHexString(int color) {
        return String.format("#%08X", color);
    }
}
