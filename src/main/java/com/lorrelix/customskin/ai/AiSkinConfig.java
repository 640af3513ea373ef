package com.lorrelix.customskin.ai;

import android.content.Context;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.FileCopyUtils;
import com.lorrelix.common.util.info.DeviceInfo;
import com.lorrelix.pic.util.ExpressionFileUtil;

import java.io.File;

/**
 * The AI server's address and who asks it, for the AI skin and AI emoji pages; and the AI face-emoji feature: its album ("face_emoji", unpacked from the asset face_emoji.zip into
 * the expression directory) and the names its images carry.
 */
public class AiSkinConfig {
    public static final String ALBUM_NAME = "face_emoji";
    public static final String skinName = ALBUM_NAME;
    public static final String PREFIX = ALBUM_NAME;
    public static final String FACE_EMOJI_PREFIX = ALBUM_NAME;
    /** The AI album's name: saved stickers are named after it, and the keyboard's board opens that album by it. */
    public static final String TAG = ALBUM_NAME;
    /** The AI image server (config, submit, check, cancel of an AI job). */
    private static final String BASE_URL = "https://ai-skin.example/";

    public static String baseUrl() {
        return BASE_URL;
    }

    public static String getBaseUrl() {
        return BASE_URL;
    }

    /** Who asks the AI server: this device's id. */
    public static String getAiUUID(Context context) {
        return DeviceInfo.getDeviceId(context);
    }

    public static String getUserId(Context context) {
        return getAiUUID(context);
    }

    /** The keyboard's AI sticker album: the saved AI stickers, in the expression folder; unpacked from its asset first, as the keyboard's maker tab does. */
    public static String getEmojiDir() {
        String dir = ExpressionFileUtil.getExpressionDir(BaseApp.context);
        if (!new File(dir, skinName).exists()) {
            try {
                FileCopyUtils.unzip(BaseApp.context.getAssets().open(skinName + ".zip"), dir, true);
            } catch (java.io.IOException e) {
            }
        }
        return dir + "/" + ALBUM_NAME;
    }

    /** The feature ships with this build. */
    public static boolean isEnabled() {
        return true;
    }

    public static boolean isAiSkin(String albumName) {
        return ALBUM_NAME.equals(albumName);
    }

    /** The AI album when it holds no image yet (its entry picture alone, as ExpressionGridView counts it). */
    public static boolean isEmptyStateAlbum(String albumName) {
        if (!isAiSkin(albumName)) {
            return false;
        }
        String[] files = new File(skinPath()).list();
        return files == null || files.length <= 1;
    }

    public static String skinPath() {
        return ExpressionFileUtil.getExpressionDir(BaseApp.context) + File.separator + skinName + File.separator;
    }

    /** DeleteImageActivity's DATA_KEY for the maker tab: 4 = AI images, 2 = emoji maker images. */
    public static int getDeleteType(boolean aiSelected) {
        return aiSelected ? 4 : 2;
    }
}
