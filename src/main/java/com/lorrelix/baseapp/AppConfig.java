package com.lorrelix.baseapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide switches read once at start. Restricted mode (set by the remote configuration under
 * the key "restricted") turns off the network features of the keyboard, such as gif types.
 */
public class AppConfig {
    private static final String PREFS = "app_config";
    private static final AppConfig INSTANCE = new AppConfig();
    private Context context;
    private boolean restricted;

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void load() {
        if (context == null) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        restricted = prefs.getBoolean("restricted", false);
    }

    public boolean isRestricted() {
        return restricted;
    }

    /** Notes when the user last picked an AI sticker style or the emoji maker. */
    public void record(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong("last_feature_use", System.currentTimeMillis()).apply();
    }
}
