package com.lorrelix.baselibrary.utils;

/**
 * The app's running state that a restarted screen begins without: the Rx subscriptions still running
 * (RxUtils).
 */
public class AppStateHolder {

    private static final AppStateHolder INSTANCE = new AppStateHolder();

    public static AppStateHolder getInstance() {
        return INSTANCE;
    }

    public void reset() {
        RxUtils.clear();
    }
}
