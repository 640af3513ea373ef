package com.lorrelix.softkeyboard.skin;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the skin folders under one directory.
 */
public class SkinLoader {

    /** Every folder under dir whose info.json reads as a skin; broken ones are left out. */
    public static List<Skin> loadLocalSkins(Context context, String dir) {
        List<Skin> skins = new ArrayList<>();
        File[] folders = dir == null ? null : new File(dir).listFiles(File::isDirectory);
        if (folders == null) {
            return skins;
        }
        for (File folder : folders) {
            Skin skin = SkinManager.loadSkin(context, new File(folder, SkinManager.INFO_JSON));
            if (skin != null) {
                skins.add(skin);
            }
        }
        return skins;
    }
}
