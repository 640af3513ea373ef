package com.lorrelix.softkeyboard.skin;

import android.content.Context;

import com.lorrelix.baselibrary.utils.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Test support: installs skin folders from the test resources; starts the process anew. */
final class SkinFolders {

    /** Copies src/test/resources/skins/<name> into the skin root, as a download leaves it. */
    static File install(Context context, String name, String... files) throws Exception {
        File dir = new File(FileUtils.getSkinDir(context), name);
        dir.mkdirs();
        for (String file : files) {
            try (InputStream in = SkinFolders.class.getResourceAsStream("/skins/" + name + "/" + file)) {
                Files.copy(in, new File(dir, file).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return dir;
    }

    /** What a new process sees: no skin loaded yet, no listener (prefs and files stay). */
    static void restartProcess() throws Exception {
        set("currentSkin", null);
        set("restored", false);
        SkinManager.skinUpdateListener = null;
    }

    private static void set(String field, Object value) throws Exception {
        Field f = SkinManager.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
