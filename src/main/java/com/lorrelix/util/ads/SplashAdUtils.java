package com.lorrelix.util.ads;

/** Splash ads; no ad network is part of this build, so start() preloads nothing. */
public class SplashAdUtils {
    private static final SplashAdUtils INSTANCE = new SplashAdUtils();

    public static SplashAdUtils getInstance() {
        return INSTANCE;
    }

    public void start() {
    }
}
