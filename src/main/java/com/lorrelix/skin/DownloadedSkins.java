package com.lorrelix.skin;

import android.text.TextUtils;

import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.softkeyboard.skin.Skin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The names of the skins downloaded from the store, newest last (pref "downloaded_skins", one a line). */
public class DownloadedSkins {
    private static final String KEY = "downloaded_skins";

    public static void add(Skin skin) {
        List<String> names = getNames();
        names.remove(skin.getName());
        names.add(skin.getName());
        PrefsUtils.putString(KEY, TextUtils.join("\n", names));
    }

    public static List<String> getNames() {
        String stored = PrefsUtils.getString(KEY, "");
        return stored.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(stored.split("\n")));
    }
}
