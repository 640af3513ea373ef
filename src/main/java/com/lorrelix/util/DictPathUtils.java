package com.lorrelix.util;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.PrefsUtils;

import java.io.File;

/**
 * Where dictionary files live on the device.
 */
public class DictPathUtils {

    /**
     * The extra word list for a keyboard (imeCode) and right, files/customDict/<imeCode>_<right>.txt,
     * or null while no such file exists.
     */
    public static String getCustomDictPath(int imeCode, int right) {
        File file = new File(new File(BaseApp.appContext.getFilesDir(), "customDict"), imeCode + "_" + right + ".txt");
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /** The folder of the keyboards' dictionaries (main, user and index files). */
    public static String getDictPath() {
        return BaseApp.appContext.getFilesDir().getAbsolutePath();
    }

    /** A word counter kept for the statistics (words the user removed from the suggestions). */
    public static int getWordCount(String key) {
        return PrefsUtils.getInt(key, 0);
    }

    /** The folder of the user's own FST dictionaries (files/customFst). */
    public static String getCustomFstDir() {
        return new File(BaseApp.appContext.getFilesDir(), "customFst").getAbsolutePath();
    }

    /** The names in that folder (files alone when filesOnly), or null while it doesn't exist. */
    public static java.util.List<String> listCustomFstFiles(boolean filesOnly) {
        File[] files = new File(getCustomFstDir()).listFiles(file -> !filesOnly || file.isFile());
        if (files == null) {
            return null;
        }
        java.util.List<String> names = new java.util.ArrayList<>();
        for (File file : files) {
            names.add(file.getName());
        }
        return names;
    }

    /** The folder of the dictionaries the user has made (files/userDict), backed up with the rest. */
    public static String getDictDir() {
        return new File(BaseApp.appContext.getFilesDir(), "userDict").getAbsolutePath();
    }

    /** The file names in that folder, or null while it doesn't exist; converted or not, the same list. */
    public static String[] getDictFiles(boolean converted) {
        return new File(getDictDir()).list();
    }
}
