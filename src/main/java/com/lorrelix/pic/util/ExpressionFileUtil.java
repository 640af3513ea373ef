package com.lorrelix.pic.util;

import android.content.Context;

import com.lorrelix.baselibrary.utils.FileUtils;

import java.io.File;

/** Where the expression albums (sticker folders, emoji maker, image-editor output) are kept. */
public class ExpressionFileUtil {

    public static String getExpressionDir(Context context) {
        File dir = new File(context.getFilesDir(), "expression");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getRootDir(Context context) {
        return getExpressionDir(context);
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void deleteFile(File file) {
        FileUtils.deleteDir(file);
    }
}
