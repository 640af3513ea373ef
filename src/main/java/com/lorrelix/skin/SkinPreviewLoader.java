package com.lorrelix.skin;

import android.content.Context;
import android.widget.ImageView;

import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.imagelibrary.ImageLoader;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** Skin previews in the store's lists: an installed skin's own preview image, and which previews were seen. */
public class SkinPreviewLoader {
    private static final Set<String> shown = new HashSet<>();

    /** The preview.png (else preview.webp) in the skin's folder. */
    public static void loadPreview(Context context, Skin skin, ImageView view) {
        File file = new File(SkinManager.getSkinDir(context, skin) + "preview.png");
        if (!file.exists()) {
            file = new File(file.getParent(), "preview.webp");
        }
        ImageLoader.loadImage(context, file, R.color.shimmer_loading_color, view);
    }

    /** A store skin's preview came into view: reported once per skin and start. */
    public static void onPreviewShown(Skin skin) {
        if (skin == null || !shown.add(skin.getName())) {
            return;
        }
        new EventTracker(com.lorrelix.baseapp.BaseApp.context).event("skinPreviewShow").add("skin", skin.getReportName()).report();
    }
}
