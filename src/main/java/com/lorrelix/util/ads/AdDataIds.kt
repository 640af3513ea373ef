/*
 * Holds eight ad placement IDs in a single lazily created instance, each backed by its own
 * PrefsUtils key. Every property is read from preferences once, when shared first builds the
 * instance, and is an empty string when the key is absent. Each setter updates the in-memory field
 * and writes the same value back under that key, so the property and the stored copy match as long
 * as writes go through the setter.
 */
package com.lorrelix.util.ads

import com.lorrelix.baselibrary.utils.PrefsUtils

class AdDataIds private constructor() {

    /**
     * 皮肤默认广告ID
     */
    var skinListId: String = PrefsUtils.getString(skinListKey, "")
        set(value) {
            // Changes made to the preference key outside this setter are not seen here, since the
            // field is loaded only at construction.
            field = value
            PrefsUtils.putString(skinListKey, value)
        }

    /**
     * 皮肤默认广告ID
     */
    var skinBannerId: String = PrefsUtils.getString(skinBannerKey, "")
        set(value) {
            field = value
            PrefsUtils.putString(skinBannerKey, value)
        }

    /**
     * 表情默认广告ID
     */
    var emojiListId: String = PrefsUtils.getString(emojiListKey, "")
        set(value) {
            field = value
            PrefsUtils.putString(emojiListKey, value)
        }

    /**
     * 表情默认广告ID
     */
    var emojiBannerId: String = PrefsUtils.getString(emojiBannerKey, "")
        set(value) {
            field = value
            PrefsUtils.putString(emojiBannerKey, value)
        }

    //小键盘广告
    var miniSettingId: String = PrefsUtils.getString(miniSettingKey, "")
        set(value) {
            field = value
            PrefsUtils.putString(miniSettingKey, value)
        }

    //皮肤预览广告位
    var inputPreviewId: String = PrefsUtils.getString(inputPreviewKey, "")
        set(value) {
            field = value
            PrefsUtils.putString(inputPreviewKey, value)
        }

    //开屏广告位
    var splashId: String = PrefsUtils.getString(splashKey, "")
        set(value) {
            field = value
            PrefsUtils.putString(splashKey, value)
        }

    //表情包广告位
    var stickerAdId: String = PrefsUtils.getString(stickerAdKey, "")
        set(value) {
            field = value
            PrefsUtils.putString(stickerAdKey, value)
        }

    companion object {
        private const val skinListKey = "skinListDataId"
        private const val skinBannerKey = "skinBannerDataId"
        private const val emojiListKey = "emojiListDataId"
        private const val emojiBannerKey = "emojiBannerDataId"
        private const val miniSettingKey = "miniSettingDataId"
        private const val inputPreviewKey = "inputPreviewDataId"
        private const val splashKey = "splashDataId"
        private const val stickerAdKey = "stickerAdDataId"

        /**
         * Created on the first shared call and reused for every later call. Because the
         * constructor is private, shared is the only way to obtain an instance.
         */
        private var instance: AdDataIds? = null

        @JvmStatic
        fun shared(): AdDataIds {
            if (null == instance) {
                instance = AdDataIds()
            }
            return instance!!
        }

    }

}
