package com.lorrelix.fragment.emoji

import com.google.gson.reflect.TypeToken
import com.lorrelix.api.ApiClient
import com.lorrelix.api.model.AiResultBean
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.JsonUtil
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.customskin.ai.AiSkinConfig
import java.io.File

/**
 * The AI stickers made on this device: the task being made (taskId; followed by the edit screen
 * until it is made, or until it is left, then offered by the AI sticker page), the finished results
 * (filesDir/ai_emoji_records.json by task id) and the tasks bought with coins.
 */
class AiEmojiRecordUtil private constructor() {
    private val file get() = File(BaseApp.context.filesDir, "ai_emoji_records.json")
    private var results: MutableMap<String, AiResultBean> = mutableMapOf()

    fun getTaskId(): String? = PrefsUtils.getString(BaseApp.context, KEY_TASK, "").ifEmpty { null }

    /** A new task is being made and followed by the edit screen. */
    fun saveTaskId(taskId: String) {
        PrefsUtils.putString(BaseApp.context, KEY_TASK, taskId)
        PrefsUtils.putBoolean(BaseApp.context, KEY_LEFT, false)
    }

    /** The edit screen was left while its task was being made: the AI sticker page offers it when done. */
    fun stopRecord() {
        PrefsUtils.putBoolean(BaseApp.context, KEY_LEFT, true)
    }

    fun clear() {
        PrefsUtils.putString(BaseApp.context, KEY_TASK, "")
        PrefsUtils.putBoolean(BaseApp.context, KEY_LEFT, false)
    }

    /** The task the AI sticker page offers: one the edit screen left. */
    fun currentTaskId(): String? =
        if (PrefsUtils.getBoolean(BaseApp.context, KEY_LEFT, false)) getTaskId() else null

    /** Reads the stored results again. */
    @Synchronized
    fun update() {
        results = try {
            JsonUtil.getInstance().fromJson<MutableMap<String, AiResultBean>>(file.readText(),
                object : TypeToken<MutableMap<String, AiResultBean>>() {}.type) ?: mutableMapOf()
        } catch (e: Exception) {
            mutableMapOf()
        }
    }

    @Synchronized
    fun getResult(taskId: String): AiResultBean? = results[taskId]

    @Synchronized
    fun saveResult(result: AiResultBean) {
        val id = result.task_id ?: return
        update()
        results[id] = result
        file.writeText(JsonUtil.getInstance().toJson(results))
        // Made while the edit screen follows it: it is no longer being made (a left one stays for the AI page to offer).
        if (id == getTaskId() && currentTaskId() == null) clear()
    }

    /** Asks the AI server about the task the page offers; true when it is made and stored. */
    suspend fun fetchResults(): Boolean {
        val taskId = currentTaskId() ?: return false
        return try {
            val answer = AiResultBean.fromAiCheckResult(
                ApiClient.service().aiCheck(AiSkinConfig.getBaseUrl() + "api/ai_emoji/check/", taskId))
            val data = answer?.data
            if (answer?.isSuccess() == true && data != null && data.isMakingSuccess()) {
                saveResult(data)
                true
            } else {
                if (data != null && (data.isMakingFailed() || data.isMakingCancel())) clear()
                false
            }
        } catch (e: Exception) {
            false
        }
    }

    fun isPurchased(taskId: String): Boolean = PrefsUtils.getBoolean(BaseApp.context, KEY_PURCHASED + taskId, false)

    fun markPurchased(taskId: String, purchased: Boolean) {
        PrefsUtils.putBoolean(BaseApp.context, KEY_PURCHASED + taskId, purchased)
    }

    companion object {
        private const val KEY_TASK = "ai_emoji_making_task"
        private const val KEY_LEFT = "ai_emoji_task_left"
        private const val KEY_PURCHASED = "ai_emoji_purchased_"
        private val shared by lazy { AiEmojiRecordUtil() }

        @JvmStatic
        fun getInstance(): AiEmojiRecordUtil = shared
    }
}
