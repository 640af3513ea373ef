package com.lorrelix.softkeyboard.model;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.softkeyboard.sa.R;

/**
 * One tool of the mini settings grid: its name, its type id (the value saved in the sort order),
 * its icon and its red dot. The icon of a switch item follows the switch's pref.
 */
public class MiniSettingItem {
    private final int nameRes;
    private final int type;
    private int iconRes;
    private boolean showRed;

    public MiniSettingItem(int nameRes, int type) {
        this.nameRes = nameRes;
        this.type = type;
        applyIconRes();
        if (type == 9) {
            showRed = PrefsUtils.getBoolean(BaseApp.context, "FEED_MINISETTING_RED", false);
        } else if (type == 30) {
            showRed = PrefsUtils.getBoolean(BaseApp.context, "MINI_SETTING_GOOGLE_TRANSLATE_RED", true);
        } else if (type == 31) {
            showRed = PrefsUtils.getBoolean(BaseApp.context, "MINI_SETTING_SLIDE_INPUT_RED", true);
        }
    }

    /** Reads the icon again; the switch items (caps, translate, font helper) show on or off. */
    public void applyIconRes() {
        if (type == 17) {
            iconRes = PrefsUtils.getBoolean(BaseApp.context, "IS_KZ_AUTO_CAPS_V1", false) ? R.drawable.caps_on : R.drawable.caps_off;
        } else if (type == 30) {
            iconRes = PrefsUtils.getBoolean(BaseApp.context, "IS_TRANSLATE_OPEN_V10", false) ? R.drawable.mini_setting_on : R.drawable.mini_setting_off;
        } else if (type == 48) {
            iconRes = PrefsUtils.getBoolean(BaseApp.context, "IS_FONT_HELPER_OPEN", false) ? R.drawable.mini_setting_on : R.drawable.mini_setting_off;
        } else {
            iconRes = R.drawable.mini_setting_icon;
        }
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getType() {
        return type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isShowRed() {
        return showRed;
    }

    public void setShowRed(boolean showRed) {
        this.showRed = showRed;
    }

    /** The name the click is tracked under: the entry name of the item's title string. */
    public String getEventType() {
        return BaseApp.context.getResources().getResourceEntryName(nameRes);
    }
}
