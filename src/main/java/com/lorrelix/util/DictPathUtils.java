package com.lorrelix.util;

import com.lorrelix.baseapp.BaseApp;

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
}
