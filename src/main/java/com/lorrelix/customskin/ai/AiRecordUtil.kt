package com.lorrelix.customskin.ai

import com.google.gson.reflect.TypeToken
import com.lorrelix.api.ApiClient
import com.lorrelix.api.model.AiResultBean
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.JsonUtil
import com.lorrelix.baselibrary.utils.PrefsUtils
import java.io.File

/**
 * The AI backgrounds made on this device: the task being made (taskId), the finished jobs
 * (filesDir/ai_skin_records.json, newest first) and the AI marks unlocked with coins.
 */
class AiRecordUtil private constructor() {
    private val file = File(BaseApp.context.filesDir, "ai_skin_records.json")

    var taskId: String?
        get() = PrefsUtils.getString(BaseApp.context, KEY_TASK, "").ifEmpty { null }
        set(value) = PrefsUtils.putString(BaseApp.context, KEY_TASK, value ?: "")

    fun clear() {
        taskId = null
    }

    /** The task still being made, if any. */
    fun getMakingTask(): String? = taskId

    @Synchronized
    fun getRecords(): List<AiResultBean> {
        if (!file.exists()) return emptyList()
        return try {
            JsonUtil.getInstance().fromJson<List<AiResultBean>>(file.readText(), object : TypeToken<List<AiResultBean>>() {}.type)
                ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    @Synchronized
    fun saveResult(bean: AiResultBean) {
        if (bean.time.isNullOrEmpty()) {
            bean.time = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm", java.util.Locale.US).format(java.util.Date())
        }
        val records = getRecords().filter { it.task_id != bean.task_id }.toMutableList()
        records.add(0, bean)
        file.writeText(JsonUtil.getInstance().toJson(records))
        if (taskId == bean.task_id) clear()
    }

    @Synchronized
    fun deleteRecord(taskId: String) {
        file.writeText(JsonUtil.getInstance().toJson(getRecords().filter { it.task_id != taskId }))
    }

    fun isPurchased(mark: String?): Boolean =
        mark != null && PrefsUtils.getBoolean(BaseApp.context, KEY_PURCHASED + mark, false)

    fun setPurchased(mark: String?, purchased: Boolean) {
        if (mark != null) PrefsUtils.putBoolean(BaseApp.context, KEY_PURCHASED + mark, purchased)
    }

    /**
     * Asks the server about the task being made: a finished job is stored as a record, a failed
     * or cancelled one is dropped.
     */
    suspend fun syncRecords() {
        val task = taskId ?: return
        try {
            val answer = AiResultBean.fromAiCheckResult(
                ApiClient.service().aiCheck(AiSkinConfig.getBaseUrl() + "api/ai_skin/check_v2/", task)
            ) ?: return
            val data = answer.data ?: return
            if (!answer.isSuccess()) return
            if (data.isMakingSuccess()) {
                saveResult(data)
            } else if (data.isMakingFailed() || data.isMakingCancel()) {
                clear()
            }
        } catch (e: Exception) {
            // offline: tried again on the next sync
        }
    }

    companion object {
        private const val KEY_TASK = "ai_skin_making_task"
        private const val KEY_PURCHASED = "ai_skin_purchased_"
        private val shared by lazy { AiRecordUtil() }

        @JvmStatic
        fun getInstance(): AiRecordUtil = shared
    }
}
