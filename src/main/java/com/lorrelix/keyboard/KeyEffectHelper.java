package com.lorrelix.keyboard;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.Map;

/** An effect's key backgrounds: each image of its folder, under its file name without extension. */
public class KeyEffectHelper {
    public static void loadEffects(Map<String, Drawable> effects, String path) {
        effects.clear();
        File[] files = new File(path).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (name.endsWith(".png")) {
                Drawable drawable = Drawable.createFromPath(file.getAbsolutePath());
                if (drawable != null) {
                    effects.put(name.substring(0, name.length() - 4), drawable);
                }
            }
        }
    }
}
