/*
 * Reports user actions on the VIP, task and coin screens as analytics events. Each function builds
 * a new EventTracker on the app context, sets one of three private event names (VIP, Task or
 * Coins), adds one to four key/value params and calls report(). No state is kept between calls.
 * The public constants are fixed labels; for example, MONTH_3 passed to trackVipPurchaseNext gives
 * purchase=3month_next.
 */
package com.lorrelix.gifts

import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.billings.VipUserTools

object GiftAnalytics {

    /**
     * Placement labels are public so other code can pass the same spelling; the functions below do
     * not read them.
     */
    const val SKIN_WINDOW = "Skin_window"
    const val VIP_BOTTOM = "VIP_bottom"
    const val SKIN_BOTTOM = "Skin_bottom"
    const val COINS_PAGE = "Coins_page"
    const val COINS_PAGE_EMOJI = "Coins_page_emoji"

    /**
     * Month labels are only joined into purchase values: trackVipPurchaseMonthSuccess(MONTH_12)
     * reports purchase=12month_succ.
     */
    const val MONTH_1 = "1month"
    const val MONTH_3 = "3month"
    const val MONTH_12 = "12month"

    /**
     * Event names stay private, so every event is routed through one of the functions below.
     */
    private const val EVENT_VIP = "VIP"
    private const val EVENT_TASK = "Task"
    private const val EVENT_COINS = "Coins"

    /**
     * The shared key "skin" tells the button apart, and the second key carries the skin name.
     */
    fun trackCoinsButtonClick(skinName: String) {
        EventTracker(BaseApp.appContext)
            .setEvent(EVENT_VIP)
            .addParam("skin", "coins_button")
            .addParam("vip_coin_skin", skinName)
            .report()
    }

    /**
     * For a VIP user whose state is stored, skin "Ocean" reports skin=vip_download,
     * vip_download_skin=Ocean, vip_user_skin=Ocean and skin2=vip_user_download, all in one event.
     */
    fun trackVipDownloadSkin(skinName: String) {
        // With the coin/VIP program off nothing is reported.
        if (!VipUserTools.getInstance().isVipUser) {
            return
        }
        val builder = EventTracker(BaseApp.appContext)
            .setEvent(EVENT_VIP)
            .addParam("skin", "vip_download")
            .addParam("vip_download_skin", skinName)
        // The builder is held in a local so the extra pair can be added before the single report()
        // call.
        if (VipUserTools.getInstance().isVipStateStored) {
            builder.addParam("vip_user_skin", skinName).addParam("skin2", "vip_user_download")
        }
        builder.report()
    }

    fun trackVipEnter() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_VIP).addParam("skin", "vip_enter").report()
    }

    fun trackAiSkinVip(label: String) {
        EventTracker(BaseApp.appContext).setEvent(EVENT_VIP).addParam("AISkin_vip", label).report()
    }

    fun trackSkinBannerSwipe() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_VIP).addParam("skinBanner", "swipe").report()
    }

    fun trackSkinBannerVideo(value: String) {
        EventTracker(BaseApp.appContext).setEvent(EVENT_VIP).addParam("skinBannerVideo", value).report()
    }

    /**
     * The coin count is joined into the value without checks: 500 gives purchase=500_buy, and 0 or
     * a negative number passes through the same way.
     */
    fun trackCoinPurchaseBuy(coins: Int) {
        EventTracker(BaseApp.appContext)
            .setEvent(EVENT_COINS)
            .addParam("purchase", "${coins}_buy")
            .report()
    }

    /**
     * This uses the same "purchase" key as the buy event with a "_succ" suffix, so 500 coins
     * reports 500_succ.
     */
    fun trackCoinPurchaseSuccess(coins: Int) {
        EventTracker(BaseApp.appContext)
            .setEvent(EVENT_COINS)
            .addParam("purchase", "${coins}_succ")
            .report()
    }

    fun trackSkinBannerPlayVideo() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_VIP).addParam("skinBanner", "playVideo").report()
    }

    /**
     * The share type is sent as given, so trackTaskShare("copy_link") reports the same as
     * trackTaskShareCopyLink().
     */
    fun trackTaskShare(type: String) {
        EventTracker(BaseApp.appContext).setEvent(EVENT_TASK).addParam("share", type).report()
    }

    fun trackTaskShareCopyLink() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_TASK).addParam("share", "copy_link").report()
    }

    fun trackSkinBannerEnter() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_VIP).addParam("skinBanner", "enter").report()
    }

    /**
     * The month string is not checked; an empty string reports purchase=_next.
     */
    fun trackVipPurchaseNext(month: String) {
        EventTracker(BaseApp.appContext).setEvent(EVENT_VIP).addParam("purchase", "${month}_next").report()
    }

    fun trackVipPurchaseMonthSuccess(month: String) {
        EventTracker(BaseApp.appContext).setEvent(EVENT_VIP).addParam("purchase", "${month}_succ").report()
    }

    /**
     * All three management events share the key "management" and differ only in its value.
     */
    fun trackSubscribeManage() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_VIP).addParam("management", "subscribe_manage").report()
    }

    fun trackVipManagementClose() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_VIP).addParam("management", "close").report()
    }

    fun trackVipManagementEnter() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_VIP).addParam("management", "enter").report()
    }

    /**
     * Task steps share the key "action"; the value names the task number and the step.
     */
    fun trackTaskAd() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_TASK).addParam("action", "task_ad").report()
    }

    fun trackTask3Invite() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_TASK).addParam("action", "task3_invite").report()
    }

    fun trackTask3Get() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_TASK).addParam("action", "task3_get").report()
    }

    /**
     * The "from" value arrives on its own Task event, separate from any action event.
     */
    fun trackTaskFrom(from: String) {
        EventTracker(BaseApp.appContext).setEvent(EVENT_TASK).addParam("from", from).report()
    }

    fun trackTaskAdGet() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_TASK).addParam("action", "task_ad_get").report()
    }

    fun trackTask2Share() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_TASK).addParam("action", "task2_share").report()
    }

    fun trackTask2Get() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_TASK).addParam("action", "task2_get").report()
    }

    fun trackTask1Get() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_TASK).addParam("action", "task1_get").report()
    }

    fun trackVipPurchaseClose() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_VIP).addParam("purchase", "close").report()
    }

    /**
     * This is the only purchase event that carries two params: "enter" plus the caller's source in
     * purchase_from.
     */
    fun trackVipPurchaseEnter(from: String) {
        EventTracker(BaseApp.appContext).setEvent(EVENT_VIP).addParam("purchase", "enter").addParam("purchase_from", from).report()
    }

    fun trackVipButtonSkin(skinName: String) {
        EventTracker(BaseApp.appContext)
            .setEvent(EVENT_VIP)
            .addParam("skin", "vip_button")
            .addParam("vip_button_skin", skinName)
            .report()
    }

    fun trackSkinClose() {
        EventTracker(BaseApp.appContext).setEvent(EVENT_VIP).addParam("skin", "close").report()
    }
}
