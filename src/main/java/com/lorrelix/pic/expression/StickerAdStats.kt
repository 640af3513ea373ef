/*
 * Reports sticker ad events through EventTracker. logShow sends the ad id as adId under the show
 * event, and logClick sends it as clickId, with action converted to a string.
 */
package com.lorrelix.pic.expression

import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.EventTracker
import kotlin.jvm.JvmStatic

object StickerAdStats {
    private const val CLICK_EVENT = "sticker_ad"
    private const val SHOW_EVENT = "sticker_ad_show"
    /**
     * Static so that Java callers can use it.
     */
    @JvmStatic
    fun logShow(adId: String) {
        EventTracker(BaseApp.context)
                .event(SHOW_EVENT)
                .param("adId", adId)
                .report()
    }

    @JvmStatic
    fun logClick(adId: String, action: Int) {
        EventTracker(BaseApp.context)
                .event(CLICK_EVENT)
                .param("clickId", adId)
                .param("action", action.toString())
                .report()
    }
}
