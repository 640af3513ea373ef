package com.lorrelix.baseapp;

import android.app.Application;
import android.content.Context;

/**
 * The application. The code reads its one context under several static names.
 */
public class BaseApp extends Application {

    public static Context context;
    public static Context appContext;
    public static Context mContext;
    public static Context sContext;
    public static BaseApp instance;
    public static BaseApp app;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = app = this;
        context = appContext = mContext = sContext = this;
        com.tencent.mmkv.MMKV.initialize(this);
        // what OkDownload's provider does (the library's manifest is not merged): skin downloads get the app's context
        com.liulishuo.okdownload.OkDownloadProvider.context = this;
    }

    /** The drawables cached for the keyboard's keys and bars are dropped and drawn anew. */
    public void clearKeyboardCache() {
        com.lorrelix.softkeyboard.skin.SkinManager.cachedKeyBackground = null;
        com.lorrelix.softkeyboard.skin.SkinManager.cachedCandidateBackground = null;
        com.lorrelix.softkeyboard.skin.SkinManager.cachedToolbarBackground = null;
    }

    /** The keyboard layout setting changed: the cached keyboards are dropped. */
    public void reload() {
        clearKeyboardCache();
    }

    /** The keyboard languages changed: the cached keyboards are dropped. */
    public void refreshLanguage() {
        clearKeyboardCache();
    }
}
