package com.lorrelix.baselibrary.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public class FileUtils {

    /** The skin root: one folder per installed skin, named after the skin. Ends with a separator. */
    public static String getSkinDir(Context context) {
        File dir = new File(context.getFilesDir(), "skins");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
