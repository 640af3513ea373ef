package com.lorrelix.ime.statistics;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;

import java.io.File;

/** Reports how big each user dictionary (the words learnt per language, *.2bin) has grown. */
public class BitmapCanvas {

    public static void render(String dictPath) {
        File[] files = new File(dictPath).listFiles((dir, name) -> name.endsWith(".2bin"));
        for (File file : files == null ? new File[0] : files) {
            new EventTracker(BaseApp.appContext).withEvent("Daily")
                    .put("userDict_" + file.getName().replace(".2bin", ""), file.length() / 1024 + "KB")
                    .send();
        }
    }
}
