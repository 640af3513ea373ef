package com.lorrelix.util.ads;

import com.lorrelix.api.model.NewSplashAd;

import java.io.File;

/** Splash ads; no ad network is part of this build, so start() preloads nothing. */
public class SplashAdUtils {
    private static final SplashAdUtils INSTANCE = new SplashAdUtils();

    public static SplashAdUtils getInstance() {
        return INSTANCE;
    }

    public void start() {
    }

    /** The ad's preloaded picture; nothing is preloaded here, so there is none. */
    public File getSplashFile(NewSplashAd ad) {
        return null;
    }
}
