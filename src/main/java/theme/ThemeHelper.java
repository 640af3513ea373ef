package theme;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/** The app's theme as the user picked it, kept in the preferences. */
public class ThemeHelper {
    private static final String KEY_THEME = "APP_THEME";

    public static int getTheme() {
        return PrefsUtils.getInt(KEY_THEME, 0);
    }

    public static void setTheme(int theme) {
        PrefsUtils.putInt(KEY_THEME, theme);
    }
}
