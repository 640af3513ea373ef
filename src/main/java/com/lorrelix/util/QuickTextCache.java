/*
 * Manages quick-text phrase files under a quick_text folder in app storage: a local preset file
 * and a separate cache file. loadLocalTexts parses the local file with Gson as a JSON list of text
 * entries. clearCache deletes both files and blanks the saved QUICK_TEXT_STRING preference.
 * hasLocalCache reports whether the local file exists.
 */
package com.lorrelix.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.lorrelix.api.model.QuickTextBean;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.FileUtils;
import com.lorrelix.baselibrary.utils.IoUtil;
import com.lorrelix.baselibrary.utils.JsonUtil;
import com.lorrelix.baselibrary.utils.PrefsUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;

public class QuickTextCache {

    private final static String LOCAL_CACHE_NAME = "shortCutLocal";
    private final static String CACHE_NAME = "shortCutCache";
    /**
     * Whenever this list holds entries, loadLocalTexts returns it as-is instead of reading the
     * file.
     */
    private final static List<QuickTextBean.TextInfo> cachedTexts = new ArrayList<>();

    /**
     * 清除快捷短语缓存
     */
    public static void clearCache() {
        // Each delete has its own try, so a failure on the local file still lets the cache file
        // and the preference be cleared.
        try {
            FileUtils.deleteFile(getQuickTextFile(BaseApp.instance, LOCAL_CACHE_NAME));
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            FileUtils.deleteFile(getQuickTextFile(BaseApp.instance, CACHE_NAME));
        } catch (IOException e) {
            e.printStackTrace();
        }
        PrefsUtils.putString(BaseApp.instance, "QUICK_TEXT_STRING", "");
    }

    private static File getQuickTextFile(Context context, String name) {
        String dir;
        try {
            // Falls back from the internal files dir to the cache dir to the external files dir
            // when a path is empty, and goes straight to the external dir on any exception.
            dir = context.getFilesDir().getAbsolutePath();
            if (TextUtils.isEmpty(dir)) {
                dir = context.getCacheDir().getAbsolutePath();
                if (TextUtils.isEmpty(dir)) {
                    dir = context.getExternalFilesDir(null).getAbsolutePath();
                }
            }
        } catch (Exception e) {
            dir = context.getExternalFilesDir(null).getAbsolutePath();
        }
        // E.g. the name shortCutCache resolves to the chosen dir plus quick_text/shortCutCache.
        return new File(dir, "quick_text" + File.separator + name);
    }

    /**
     * 是否已存在快捷短语文件
     *
     * @return 是否已存在本地预设快捷短语文件
     */
    public static boolean hasLocalCache() {
        File file = getQuickTextFile(BaseApp.instance, LOCAL_CACHE_NAME);
        return file.exists();
    }

    public static List<QuickTextBean.TextInfo> loadLocalTexts() {
        if (!cachedTexts.isEmpty()) {
            return cachedTexts;
        }
        BufferedSource bufferedSource = null;
        try {
            List<QuickTextBean.TextInfo> data = null;
            File file = getQuickTextFile(BaseApp.instance, LOCAL_CACHE_NAME);
            // A missing file gives null rather than an empty list, and a read error or malformed
            // JSON is caught and also gives null.
            if (file.exists()) {
                bufferedSource = Okio.buffer(Okio.source(file));
                String text = bufferedSource.readUtf8();
                Type type = new TypeToken<List<QuickTextBean.TextInfo>>() {
                }.getType();
                data = JsonUtil.getGson().fromJson(text, type);
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the source whether parsing succeeded or threw; the source is still null when
            // the file was absent.
            IoUtil.closeQuietly(bufferedSource);
        }
        return null;
    }
}
