/*
 * Turns ad events into tracked records for seven counting categories and hands them to
 * EventReporter under one tag. Each public report method drops the event when the ad type is null
 * or the token is null or empty. It then builds a blacklist key from the place and its category
 * number and asks shouldReport, which consults ImeAdHelper for region, reporting switch and
 * blacklist. Events that pass become an ImeAdOperate whose type property is set to the category
 * constant; send serializes it through Gson into a JSONObject and tracks it.
 */
package com.lorrelix.util.ads

import com.lorrelix.api.model.ImeAdOperate
import com.lorrelix.baselibrary.utils.JsonUtil
import com.lorrelix.reporterlibrary.EventReporter

import org.json.JSONObject

/**
 * Ime广告埋点功能
 * */
class ImeAdReporter private constructor() {
    private val tag = "imeReporter"

    companion object {

        /**
         * 统计类别一：广告被请求次数
         */
        const val TYPE_ONE = 1

        /**
         * 统计类别二：广告被成功填充次数
         */
        const val TYPE_TWO = 2

        /**
         * 统计类别三：广告被展示次数
         */
        const val TYPE_THREE = 3

        /**
         * 统计类别四：广告被退出键盘前点击的总次数
         */
        const val TYPE_FOUR = 4

        /**
         * 统计类别五：广告被点击次数
         */
        const val TYPE_FIVE = 5

        /**
         * 统计类别六：广告被展示超过2秒的次数
         */
        const val TYPE_SIX = 6

        /**
         * 统计类别七：广告被退出键盘之前展示超过2秒的次数
         */
        const val TYPE_SEVEN = 7

        private const val FALLBACK_TYPE = 555

        //切换皮肤列表广告
        const val skinListPlace = "skin_list"

        //切换皮肤Banner广告
        const val skinBannerPlace = "skin_banner"

        //切换表情列表广告
        const val emojiListPlace = "emoji_list"

        //切换表情Banner广告
        const val emojiBannerPlace = "emoji_banner"

        //皮肤预览广告
        const val skinPreviewPlace = "skin_preview"

        //ime启动广告
        const val imeSplashPlace = "ime_splash"

        //小键盘广告
        const val miniSettingPlace = "mini_setting"

        //表情包广告位
        const val stickerPackPlace = "sticker_pack"

        @JvmStatic
        fun shared(): ImeAdReporter {
            if (null == instance) {
                instance = ImeAdReporter()
            }
            return instance!!
        }

        private var instance: ImeAdReporter? = null
    }

    /**
     * 校验：是否应该上报当前事件
     * 根据地区 开关 黑名单进行筛选
     */
    private fun shouldReport(place: String): Boolean {
        // The checks run in this order and stop at the first failure, so outside the region
        // neither the switch nor the blacklist is queried.
        val isIrq = ImeAdHelper.isIraqRegion()
        if (!isIrq) {
            return false
        }
        val isOpen = ImeAdHelper.getInstance().isReportEnabled()
        if (!isOpen) {
            return false
        }
        // The key tested here already carries the category suffix, so one place can be blacklisted
        // for some categories and not for others.
        return !ImeAdHelper.getInstance().isEventBlacklisted(place)
    }

    /**
     * 当前不做任何处理
     */
    private fun enrich(obj: JSONObject) {
    }


    /**
     * 实体转为JSON格式，执行入库动作
     */
    private fun send(imeAdOperate: ImeAdOperate) {
        // Any exception from Gson, the JSONObject parse or the tracker is caught and dropped, so a
        // failed report never reaches the caller.
        try {
            val obj = JSONObject(
                JsonUtil.getGson().toJson(imeAdOperate)
            )
            enrich(obj)
            EventReporter.getInstance().track(tag, obj) //入库
        } catch (ignore: Exception) {
        }
    }


    /**
     * 统计类别一：广告被请求次数
     */
    fun reportTypeOne(place: String, type: Int?, token: String?, dataId:String) {
        // The type and token checks come before shouldReport, so events missing either one never
        // touch ImeAdHelper.
        if (type == null) return
        if (token.isNullOrEmpty()) return
        val p = place + ":" + TYPE_ONE
        if (!shouldReport(p)) return
        val source = ImeAdOperate(type, token,dataId)
        // The constructor takes the caller's type, and this assignment then sets the type property
        // to the category number, here 1.
        source.type = TYPE_ONE
        send(source)
    }


    /**
     * 统计类别二：广告被成功填充次数
     */
    fun reportTypeTwo(place: String, type: Int?, token: String?,dataId:String) {
        if (type == null) return
        if (token.isNullOrEmpty()) return
        // Same flow as reportTypeOne with category 2. For example, place emoji_list gives the key
        // emoji_list:2.
        val p = place + ":" + TYPE_TWO
        if (!shouldReport(p)) return
        val source = ImeAdOperate(type, token,dataId)
        source.type = TYPE_TWO
        send(source)
    }

    /**
     * 统计类别三：广告被展示次数
     */
    fun reportTypeThree(place: String, type: Int?, token: String?,dataId:String) {
        if (type == null) return
        if (token.isNullOrEmpty()) return
        val p = place + ":" + TYPE_THREE
        if (!shouldReport(p)) return
        val source = ImeAdOperate(type, token,dataId)
        source.type = TYPE_THREE
        send(source)
    }

    /**
     * 统计类别四：广告被退出键盘前点击的总次数
     */
    fun reportTypeFour(place: String, type: Int?, token: String?,dataId:String) {
        if (type == null) return
        if (token.isNullOrEmpty()) return
        // Categories four and five differ only in the constant used for both the key suffix and
        // the type property.
        val p = place + ":" + TYPE_FOUR
        if (!shouldReport(p)) return
        val source = ImeAdOperate(type, token,dataId)
        source.type = TYPE_FOUR
        send(source)
    }

    /**
     * 统计类别五：广告被点击次数
     */
    fun reportTypeFive(place: String, type: Int?, token: String?,dataId:String) {
        if (type == null) return
        if (token.isNullOrEmpty()) return
        val p = place + ":" + TYPE_FIVE
        if (!shouldReport(p)) return
        val source = ImeAdOperate(type, token,dataId)
        source.type = TYPE_FIVE
        send(source)
    }

    /**
     * 统计类别六：广告被展示超过2秒的次数
     */
    fun reportTypeSix(place: String, type: Int?, token: String?,dataId:String) {
        if (type == null) return
        if (token.isNullOrEmpty()) return
        val p = place + ":" + TYPE_SIX
        if (!shouldReport(p)) return
        val source = ImeAdOperate(type, token,dataId)
        source.type = TYPE_SIX
        send(source)
    }

    /**
     * 统计类别七：广告被退出键盘之前展示超过2秒的次数
     */
    fun reportTypeSeven(place: String, type: Int?, token: String?,dataId:String) {
        if (type == null) return
        if (token.isNullOrEmpty()) return
        // Category 7 follows the same steps: place sticker_pack gives the key sticker_pack:7, and
        // that record's type property becomes 7.
        val p = place + ":" + TYPE_SEVEN
        if (!shouldReport(p)) return
        val source = ImeAdOperate(type, token,dataId)
        source.type = TYPE_SEVEN
        send(source)
    }
}
