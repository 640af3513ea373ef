package com.lorrelix.ime.util;

import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/** The engine's map of neighbouring keys, written "a:qsz;b:vgn" (a key, then the keys around it). */
public class KeyMapUtils {
    public static List<Pair<Short, char[]>> parsePairs(String map) {
        List<Pair<Short, char[]>> pairs = new ArrayList<>();
        if (TextUtils.isEmpty(map)) {
            return pairs;
        }
        for (String entry : map.split(";")) {
            int colon = entry.indexOf(':');
            if (colon == 1 && entry.length() > 2) {
                pairs.add(new Pair<>((short) entry.charAt(0), entry.substring(2).toCharArray()));
            }
        }
        return pairs;
    }
}
