package com.lorrelix.pic.expression

import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.EventTracker
import kotlin.jvm.JvmStatic

object StickerAdStats {
    private const val CLICK_EVENT = "sticker_ad"
    private const val SHOW_EVENT = "sticker_ad_show"
    /**
     * Show and click are separate events; a click records the id under "clickId" and the action as
     * text.
     */
    @JvmStatic
    fun logShow(adId: String) {
        EventTracker(BaseApp.q)
                .g(SHOW_EVENT)
                .a("adId", adId)
                .e()
    }

    @JvmStatic
    fun logClick(adId: String, action: Int) {
        EventTracker(BaseApp.q)
                .g(CLICK_EVENT)
                .a("clickId", adId)
                .a("action", action.toString())
                .e()
    }
}
