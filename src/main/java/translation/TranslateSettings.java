package translation;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/** Whether the translate panel is switched on. */
public class TranslateSettings {
    public static final String KEY_TRANSLATE_OPEN = "IS_TRANSLATE_OPEN_V10";

    public static boolean isEnabled() {
        return PrefsUtils.getBoolean(KEY_TRANSLATE_OPEN, false);
    }
}
