/*
 * Holds on/off switches for four language slots and the global language, each cached in a static
 * field and persisted in preferences. The fields load once when the class initializes and default
 * to enabled when no value is stored. Getters read only the cached fields, and each setter updates
 * its field and writes the same key, so the two stay in step when changes go through these
 * setters.
 */
package app.keyboard.language;

import com.lorrelix.baselibrary.utils.PrefsUtils;

public class LanguageToggles {

    public final static String lang1Key = "LANG_1";
    public final static String lang2Key = "LANG_2";
    public final static String lang3Key = "LANG_3";
    public final static String lang4Key = "LANG_4";
    public final static String globalLangKey = "GLOBAL_LANG";

    /**
     * These are read only at class initialization, so the getters do not see a value written under
     * these keys by other code until the class is loaded again.
     */
    private static boolean lang1Enabled = PrefsUtils.getBoolean(lang1Key, true);
    private static boolean lang2Enabled = PrefsUtils.getBoolean(lang2Key, true);
    private static boolean lang3Enabled = PrefsUtils.getBoolean(lang3Key, true);
    private static boolean lang4Enabled = PrefsUtils.getBoolean(lang4Key, true);
    private static boolean globalEnabled = PrefsUtils.getBoolean(globalLangKey, true);

    public static boolean isGlobalEnabled() {
        return globalEnabled;
    }

    public static boolean isLang1Enabled() {
        return lang1Enabled;
    }

    public static boolean isLang2Enabled() {
        return lang2Enabled;
    }

    public static boolean isLang3Enabled() {
        return lang3Enabled;
    }

    public static boolean isLang4Enabled() {
        return lang4Enabled;
    }

    public static void setGlobalEnabled(boolean globalEnable) {
        globalEnabled = globalEnable;
        PrefsUtils.putBoolean(globalLangKey, globalEnable);
    }


    public static void setLang1Enabled(boolean lang1Enable) {
        lang1Enabled = lang1Enable;
        PrefsUtils.putBoolean(lang1Key, lang1Enable);
    }

    public static void setLang2Enabled(boolean lang2Enable) {
        lang2Enabled = lang2Enable;
        PrefsUtils.putBoolean(lang2Key, lang2Enable);
    }

    public static void setLang3Enabled(boolean lang3Enable) {
        lang3Enabled = lang3Enable;
        PrefsUtils.putBoolean(lang3Key, lang3Enable);
    }

    public static void setLang4Enabled(boolean lang4Enable) {
        lang4Enabled = lang4Enable;
        PrefsUtils.putBoolean(lang4Key, lang4Enable);
    }


}
