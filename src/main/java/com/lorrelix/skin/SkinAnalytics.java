/*
 * Static helpers that send skin-screen analytics events through EventTracker. Each builds a fresh
 * tracker from a context, picks one of the two page event names, attaches one or two arguments and
 * sends. The selection and show reports fold any skin name starting with "new_design" into
 * "new_design", so every such variant counts as one value. Most reports are dropped when the text
 * or key is empty, and some also when the context is null.
 */
package com.lorrelix.skin;

import android.content.Context;
import android.text.TextUtils;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;

public class SkinAnalytics {
    /**
     * skinHomeV1Page carries skin selections and footer clicks; newSkinHomePage carries category
     * opens and category skin impressions.
     */
    public static final String skinHomeV1Page = "SkinHomeV1";
    public static final String newSkinHomePage = "NewSkinHome";

    public static void reportMainSkinSelect(Context context, String value) {
        // TextUtils.isEmpty treats null as empty, so a null or empty value sends nothing.
        if (context == null || TextUtils.isEmpty(value)) {
            return;
        }
        // For example "new_design_blue" is reported as "new_design".
        if (value.startsWith("new_design")) {
            value = "new_design";
        }
        // The value goes out twice: under "all", shared by every selection report, and under
        // "main", which marks this entry point.
        new EventTracker(context)
                .setEvent(skinHomeV1Page)
                .addArgument("all", value)
                .addArgument("main", value)
                .send();
    }

    public static void reportMySkinSelect(Context context, String value) {
        if (context == null || TextUtils.isEmpty(value)) {
            return;
        }
        if (value.startsWith("new_design")) {
            value = "new_design";
        }
        new EventTracker(context)
                .setEvent(skinHomeV1Page)
                .addArgument("all", value)
                .addArgument("mySkin", value)
                .send();
    }

    public static void reportCategoryOpen(Context context, String text) {
        // Only an empty text stops this report; the context is passed on as given.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        new EventTracker(context)
                .setEvent(newSkinHomePage)
                .addArgument("category", text)
                .send();
    }

    public static void reportCategorySkinSelect(Context context, String key, String skinName) {
        if (context == null || TextUtils.isEmpty(skinName) || TextUtils.isEmpty(key)) {
            return;
        }
        if (skinName.startsWith("new_design")) {
            skinName = "new_design";
        }
        // The argument name is the caller's key, so each category gets its own argument while the
        // skin also counts under "all".
        new EventTracker(context)
                .setEvent(skinHomeV1Page)
                .addArgument("all", skinName)
                .addArgument(key, skinName)
                .send();
    }

    public static void reportCategorySkinShow(Context context, String key, String skinName) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(skinName)) {
            return;
        }
        if (skinName.startsWith("new_design")) {
            skinName = "new_design";
        }
        // Impressions go to the other page event and carry no "all" argument, so they stay apart
        // from the selection counts.
        new EventTracker(context)
                .setEvent(newSkinHomePage)
                .addArgument(key, skinName)
                .send();
    }

    public static void reportSkinCategoryOpen(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        new EventTracker(context)
                .setEvent(newSkinHomePage)
                .addArgument("skinCategory", text)
                .send();
    }

    public static void reportMoreCategoryOpen(Context context, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        new EventTracker(context)
                .setEvent(newSkinHomePage)
                .addArgument("moreCategory", text)
                .send();
    }

    /**
     * Sends with the application context and no check on the value.
     */
    public static void reportFooterClick(String value) {
        new EventTracker(BaseApp.sContext)
                .setEvent(skinHomeV1Page)
                .addArgument("footerClick", value)
                .send();
    }
}
