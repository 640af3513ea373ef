package com.lorrelix.api;

/** Keeps the app's connections to its servers in step with the keyboard window. */
public class ApiManager {
    private static final ApiManager INSTANCE = new ApiManager();

    public static ApiManager getInstance() {
        return INSTANCE;
    }

    /** The keyboard went away: idle connections are closed rather than kept open in the background. */
    public void onWindowHidden() {
        ApiClient.getHttpClient().connectionPool().evictAll();
    }
}
