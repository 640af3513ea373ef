/*
 * Holds one shared Gson that all three getters return; Gson instances are thread-safe, so sharing
 * one is fine.
 */
package com.lorrelix.baselibrary.utils;

import com.google.gson.Gson;

/** The one Gson of the app. */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static Gson getInstance() {
        return GSON;
    }

    public static Gson getGson() {
        return GSON;
    }

    public static Gson get() {
        return getInstance();
    }
}
