package com.lorrelix.softkeyboard.skin;

import android.content.Context;
import android.text.TextUtils;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/**
 * Names of the default skin and of the current one (kept in prefs under "current_skin_name").
 */
public class SkinHelper {
    public static final String DEFAULT_SKIN_NAME = "default";
    public static final String CURRENT_SKIN_NAME = "current_skin_name";
    public static String defaultSkinName = DEFAULT_SKIN_NAME;

    public static String getDefaultSkinName(Context context) {
        return defaultSkinName;
    }

    public static boolean isDefaultSkin(Context context, String name) {
        return name == null || name.isEmpty() || getDefaultSkinName(context).equalsIgnoreCase(name);
    }

    /** The partner skin SDK (its own skin store) is not part of this app: the lists show the default skin first. */
    public static boolean isSkinSdkEnabled() {
        return false;
    }

    /** The skin lists show the default skin under its own title when it has one. */
    public static boolean showDefaultTitle() {
        return !TextUtils.isEmpty(SkinManager.defaultSkin.getTitle());
    }

    /** The name of the skin chosen last; the default skin's when none was chosen. */
    public static String getCurrentSkinName(Context context) {
        return PrefsUtils.getString(context, CURRENT_SKIN_NAME, getDefaultSkinName(context));
    }
}
