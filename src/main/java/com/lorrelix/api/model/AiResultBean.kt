package com.lorrelix.api.model

import com.google.gson.JsonObject
import com.lorrelix.baselibrary.utils.JsonUtil

/**
 * One AI job: its task, style and state (status), and once made its pictures (infos: the
 * uploaded original first, then the AI results). time is when it was made, name the style's.
 */
class AiResultBean {
    var status: Int = -1
    var task_id: String? = null
    var styleId: String? = null
    var name: String? = null
    var time: String? = null
    var infos: MutableList<AiResultInfo> = mutableListOf()
    /** AI stickers: the face found in the picture, the uploaded picture, the price in coins. */
    var faceUrl: String? = null
    var orinUrl: String? = null
    var price: Int? = null

    fun isMakingStatus(): Boolean = status == STATUS_MAKING
    fun isMakingSuccess(): Boolean = status == STATUS_SUCCESS
    fun isMakingFailed(): Boolean = status == STATUS_FAILED || status == STATUS_INVALID_IMAGE
    fun isMakingCancel(): Boolean = status == STATUS_CANCEL

    class AiResultInfo {
        var url: String? = null
        var isAi: Boolean = false
        var isSelected: Boolean = false
        var isDownloaded: Boolean = false
    }

    companion object {
        /** The face an AI sticker check answer names (data.face), if any. */
        @JvmStatic
        fun getFace(json: JsonObject?): String? =
            json?.getAsJsonObject("data")?.get("face")?.takeIf { it.isJsonPrimitive }?.asString

        const val STATUS_MAKING = 1001
        const val STATUS_SUCCESS = 1002
        const val STATUS_FAILED = 1003
        const val STATUS_CANCEL = 1004
        const val STATUS_INVALID_IMAGE = 1008

        /** The check answer (result, message, data = the job) read as an AICommonBean. */
        @JvmStatic
        fun fromAiCheckResult(json: JsonObject?): AICommonBean<AiResultBean>? {
            json ?: return null
            val bean = AICommonBean<AiResultBean>()
            bean.result = json.get("result")?.asInt ?: -1
            bean.message = json.get("message")?.takeIf { it.isJsonPrimitive }?.asString
            val data = json.get("data")
            if (data != null && data.isJsonObject) {
                bean.data = JsonUtil.getInstance().fromJson(data, AiResultBean::class.java)
            }
            return bean
        }
    }
}
