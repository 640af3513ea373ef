package com.lorrelix.baseapp;

/** The folder of the current skin's key effect ("" when the skin has none). */
public class EffectConfig {
    private static String effectDir = "";

    public static void setEffectDir(String dir) {
        effectDir = dir == null ? "" : dir;
    }

    public static String getEffectDir() {
        return effectDir;
    }
}
