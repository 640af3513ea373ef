/*
 * Reads and writes typed values in one private SharedPreferences file, using BaseApp.context when
 * a null Context is passed. The overloads without a Context pass null, writes are committed with
 * apply, and the forms that take a file name address other preferences files of the application.
 * Objects are stored as Gson JSON strings under their key.
 */
package com.lorrelix.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorrelix.baseapp.BaseApp;

/**
 * The app's key-value settings, in one SharedPreferences file. The forms without a Context use
 * the application's.
 */
public class PrefsUtils {

    private static final String NAME = "lorrelix_prefs";

    /**
     * Every form that takes a Context goes through here, so null is allowed as long as
     * BaseApp.context is set.
     */
    private static SharedPreferences prefs(Context context) {
        return (context != null ? context : BaseApp.context).getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return prefs(context).getBoolean(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        // The cast picks the (Context, String, boolean) overload; a bare null would also match
        // (String, String, boolean) and fail to compile as ambiguous.
        return getBoolean((Context) null, key, def);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after it sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        putBoolean((Context) null, key, value);
    }

    public static String getString(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    public static String getString(String key, String def) {
        // There is no file-name form of getString with three arguments, so null needs no cast
        // here.
        return getString(null, key, def);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putString(String key, String value) {
        putString(null, key, value);
    }

    public static int getInt(Context context, String key, int def) {
        return prefs(context).getInt(key, def);
    }

    public static int getInt(String key, int def) {
        return getInt(null, key, def);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putInt(String key, int value) {
        putInt(null, key, value);
    }

    public static long getLong(Context context, String key, long def) {
        return prefs(context).getLong(key, def);
    }

    public static long getLong(String key, long def) {
        return getLong((Context) null, key, def);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void putLong(String key, long value) {
        putLong((Context) null, key, value);
    }

    public static void setInt(Context context, String key, int value) {
        putInt(context, key, value);
    }

    public static float getFloat(String key, float def) {
        // Float values are kept only in the default file and are always read through the
        // application context.
        return prefs(null).getFloat(key, def);
    }

    public static void putFloat(String key, float value) {
        prefs(null).edit().putFloat(key, value).apply();
    }

    public static boolean readBoolean(Context context, String key, boolean def) {
        return getBoolean(context, key, def);
    }

    public static void writeBoolean(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void setBoolean(String key, boolean value) {
        // Passes BaseApp.context directly, which prefs treats the same way as a null Context.
        putBoolean(BaseApp.context, key, value);
    }

    public static boolean readBoolean(String key, boolean def) {
        return getBoolean(key, def);
    }

    // The forms with a file name read and write that preferences file of the application.

    private static SharedPreferences filePrefs(String file) {
        // A preferences file is created on its first write under this name; reading a file that
        // does not exist gives the defaults.
        return BaseApp.context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String file, String key, boolean def) {
        return filePrefs(file).getBoolean(key, def);
    }

    public static void putBoolean(String file, String key, boolean value) {
        filePrefs(file).edit().putBoolean(key, value).apply();
    }

    public static long getLong(String file, String key, long def) {
        return filePrefs(file).getLong(key, def);
    }

    public static void putLong(String file, String key, long value) {
        filePrefs(file).edit().putLong(key, value).apply();
    }

    /** An object stored as its JSON text; null when none is stored. */
    public static <T> T getObject(String key, Class<T> type) {
        String json = getString(key, null);
        // A missing key gives null through the null default; otherwise Gson parses the stored text
        // into type.
        return json == null ? null : JsonUtil.getInstance().fromJson(json, type);
    }

    public static void putObject(String key, Object value) {
        // A null value is stored as the JSON text null, which getObject reads back as null.
        putString(key, JsonUtil.getInstance().toJson(value));
    }
}
