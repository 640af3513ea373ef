package com.lorrelix.util;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.imagelibrary.ImageLoader;

/** The images a screen loaded stay cached in memory until it lets them go with clear(). */
public class CacheUtils {

    public static void clear() {
        ImageLoader.clearMemory(BaseApp.context);
    }
}
