/*
 * Turns a picked image into an AI sticker. The image is compressed, uploaded with a fetched token
 * and submitted as a task, then a check endpoint is polled once a second until the task succeeds,
 * fails, times out or errors. Progress and outcomes reach observers through resultLiveData,
 * faceUrlLiveData and messageEvent. The latest result, styleId and checkStartTime are kept in
 * SavedStateHandle, and the task id is kept through AiEmojiRecordUtil, so makeAiEffect can resume
 * polling an existing task instead of submitting again. check reads the task id from
 * resultLiveData.value, so a making result carrying that id must be posted before polling starts.
 */
package com.lorrelix.fragment.emoji.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.lorrelix.DictResourceLocator
import com.lorrelix.api.ApiClient
import com.lorrelix.api.model.AiEditRequest
import com.lorrelix.api.model.AiResultBean
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.baselibrary.utils.EventLiveData
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.baselibrary.utils.JsonUtil
import com.lorrelix.baselibrary.utils.LogUtils
import com.lorrelix.customskin.ai.AiSkinConfig
import com.lorrelix.fragment.emoji.AiEmojiRecordUtil
import com.lorrelix.util.BitmapUtil

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import network.NetworkUtil

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * SavedStateHandle backs the properties below under the keys "AiCheckResult", "AistyleId" and
 * "checkStartTime", so they survive recreation of the process.
 */
class AiEmojiEditModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {

    companion object {
        /**
         * This is the status given to the terminal result when the caller has no server status to
         * pass.
         */
        private const val STATUS_NET_ERROR = -1
    }

    /**
     * Holds the uploaded image URL (host plus key) so that a retry in the same ViewModel skips the
     * upload. It is not saved to SavedStateHandle.
     */
    var imageUrl: String? = null

    val resultLiveData = MutableLiveData<AiResultBean>()

    /**
     * Starts from the JSON saved in a previous run. The setter only writes non-null values, so
     * assigning null leaves the earlier saved JSON in place.
     */
    var result: AiResultBean? = loadSavedResult()
        set(value) {
            field = value
            if (value != null) {
                savedStateHandle.set("AiCheckResult", JsonUtil.getInstance().toJson(value))
            }
        }

    /**
     * The property is read only by check, for tracking events. makeAiEffect submits its own
     * styleId parameter, not this property.
     */
    var styleId: String = savedStateHandle.get("AistyleId") ?: ""
        set(value) {
            field = value
            savedStateHandle.set("AistyleId", value)
        }

    val faceUrlLiveData = MutableLiveData<String>()

    val messageEvent = EventLiveData<String>()
    val errorEvent = EventLiveData<String>()

    /**
     * Holds epoch seconds as an Int, where 0 means no start time has been recorded.
     */
    var checkStartTime: Int = savedStateHandle.get("checkStartTime") ?: 0
        set(value) {
            field = value
            savedStateHandle.set("checkStartTime", value)
        }

    /**
     * With status true the outcome is terminal: the stored task record and face URL are cleared,
     * and a fresh bean with resultStatus is posted. With status false only the message is sent,
     * and check uses this for temporary network problems while it keeps polling. A null message is
     * skipped, but an empty one is still posted.
     */
    private fun postResult(
        message: String?,
        status: Boolean = true,
        resultStatus: Int = STATUS_NET_ERROR
    ) {
        if (status) {
            AiEmojiRecordUtil.getInstance().clear()
            faceUrlLiveData.postValue("")
            val result = AiResultBean()
            result.status = resultStatus
            resultLiveData.postValue(result)
        }
        message?.let {
            messageEvent.postValue(it)
        }
    }

    /**
     * STATUS_MAKING marks the task as in progress. The task_id may be null before submission returns
     * one.
     */
    private fun postTaskProcessing(taskId: String? = null) {
        val result = AiResultBean()
        result.status = AiResultBean.STATUS_MAKING
        result.task_id = taskId
        resultLiveData.postValue(result)
    }


    /**
     * 上传图片
     * @param quality 逗号分隔的分级压缩质量
     */
    suspend fun uploadPhoto(context: Context, uri: Uri, quality: String): String? {
        //压缩图片转到本地
        val toJpgFilePath = File(context.filesDir, "upload_path")
        //清除上次压缩文件
        try {
            // The previous compressed file is removed and a new empty file is created, so the JPEG
            // written below never mixes with old bytes.
            if (toJpgFilePath.exists()) {
                toJpgFilePath.delete()
            }
            toJpgFilePath.createNewFile()


            // Decoding bounds only gives the size without allocating pixels. If the stream cannot
            // be opened, outWidth stays 0 and the else branch below picks 1080x850.
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            context.contentResolver.openInputStream(uri)?.use { stream ->
                BitmapFactory.decodeStream(stream, null, options)
            }

            // 宽度最多1080, 高度按1080:850的比例
            var width = options.outWidth
            val height: Int
            // The factor equals 850/1080. For example, width 720 gives height
            // (720*0.787037).toInt() = 566, while width 2000 is capped to 1080x850.
            if (width in 1 until 1080) {
                height = (width * 0.7870370370370371).toInt()
            } else {
                width = 1080
                height = 850
            }
            //启用分级压缩
            val levelQuality = quality.split(",")
            // quality is parsed as comma-separated ints, and missing or non-numeric entries fall
            // back to the defaults. For example, "95,85" yields 95, 85, 70, 60, 50.
            val scale1 = levelQuality.getOrNull(0)?.toIntOrNull() ?: 90
            val scale2 = levelQuality.getOrNull(1)?.toIntOrNull() ?: 80
            val scale3 = levelQuality.getOrNull(2)?.toIntOrNull() ?: 70
            // 进入4mb拉低quality
            val scale4 = levelQuality.getOrNull(3)?.toIntOrNull() ?: 60
            // 进入5mb拉低quality
            val scale5 = levelQuality.getOrNull(4)?.toIntOrNull() ?: 50
            val bitmap = BitmapUtil.decodeBitmap(context, uri, width, height)
            // The thresholds are 1, 2, 3, 4 and 5 MiB of decoded pixels. At 4 bytes per pixel,
            // 1080x850 is 3,672,000 bytes, which falls in the 3–4 MiB band and selects scale3.
            val scale = when {
                bitmap.byteCount <= 1048576 -> 100
                bitmap.byteCount <= 2097152 -> {
                    scale1
                }
                bitmap.byteCount <= 3145728 -> {
                    scale2
                }
                bitmap.byteCount <= 4194304 -> {
                    scale3
                }
                bitmap.byteCount <= 5242880 -> {
                    scale4
                }
                else -> {
                    scale5
                }
            }
            val bos = BufferedOutputStream(FileOutputStream(toJpgFilePath))
            bitmap.compress(Bitmap.CompressFormat.JPEG, scale, bos) //向文件中写入bitmap数据
            bos.flush()
            bos.close()
            // The token request receives the file size in whole KiB, truncated, so a 1,500-byte
            // file reports 1.
            val uploadTokenSize = (toJpgFilePath.length() / 1024L).toInt()
            val uploadToken =
                ApiClient.service().getUploadToken(uploadTokenSize, "ime_ai_skin", "jpeg")
            // A missing response, a non-zero result or absent data all yield null, which
            // makeAiEffect reports as "photo upload failed".
            if (uploadToken == null || uploadToken.result != 0 || uploadToken.data == null) {
                return null
            }
            val mediaType = "image/jpeg".toMediaType()
            val file = toJpgFilePath
            // The form file name is the current time in milliseconds with a .jpeg extension.
            val name = "${System.currentTimeMillis().toString()}.jpeg"
            val body = file.asRequestBody(mediaType)
            val multipartBody = MultipartBody.Part.createFormData("file", name, body)
            val token: String? = uploadToken.data?.token
            val uploadHost: String? = uploadToken.data?.upload_host
            if (token.isNullOrEmpty() || uploadHost.isNullOrEmpty()) {
                return null
            }
            val params = MultipartBody.Part.createFormData("token", token)
            val baseResponse = ApiClient.service().uploadFile(uploadHost, params, multipartBody) ?: return null
            // The usable image URL is the response host concatenated directly with the key.
            return baseResponse.host + baseResponse.key
        } catch (e: Exception) {
            // Any exception during compression, token fetch or upload is reported to the caller
            // only as a null URL.
            return null
        } finally {
            // This runs on every exit, including the early returns, so the temporary JPEG never
            // outlives the call.
            toJpgFilePath.delete()
        }
    }


    fun cancelTask() {
        // The call runs on AppScope rather than viewModelScope, so the cancel request is still
        // sent after the ViewModel is cleared.
        AppScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    val taskId = AiEmojiRecordUtil.getInstance().getTaskId() ?: return@withContext
                    // The record is cleared before the network call, so a later makeAiEffect will
                    // not resume this task even if the cancel request fails. When there is no task
                    // id, nothing is sent.
                    AiEmojiRecordUtil.getInstance().clear()
                    val url = AiSkinConfig.getBaseUrl() + "api/ai_emoji/cancel/"
                    val uid = AiSkinConfig.getUserId(BaseApp.appContext)
                    val pkg = "com.lorrelix.softkeyboard.sa"
                    ApiClient.service().aiCancel(url, uid, pkg, taskId)
                }
            } catch (e: Exception) {
                // 取消失败时忽略
            }
        }
    }

    /**
     * 任务进行中, 接着轮询
     */
    fun check() {
        // After an initial 2-second wait, each loop pass waits 1 second and then polls. An offline
        // device or a connection exception only posts a non-terminal message and retries.
        viewModelScope.launch(Dispatchers.IO) {
            delay(2_000L)
            //隔一秒check一次
            while (isActive) {
                delay(1_000L)
                if (!NetworkUtil.isAvailable(BaseApp.appContext)) {
                    // 网络断开 重新发送请求
                    postResult("Network not Available", false)
                    continue
                }

                // The task id comes from the latest posted result each pass, and passes are
                // skipped until one carrying a task_id is present.
                val result: AiResultBean = resultLiveData.value ?: continue
                if (result.task_id == null) {
                    continue
                }
                try {

                    val now = System.currentTimeMillis() / 1000
                    // For example, with checkStartTime 1000 and now 4601, the difference of 3601
                    // exceeds 3600, so polling ends with a terminal "local timeOut".
                    val limitSecond = 3600L
                    // checkStartTime is in epoch seconds. A resumed task with no saved value
                    // starts counting when polling resumes.
                    if (now - checkStartTime > limitSecond) {
                        postResult("local timeOut")
                        break
                    }
                    val url = AiSkinConfig.getBaseUrl() + "api/ai_emoji/check/"

                    val aiEditCommon = ApiClient.service().aiCheck(url, result.task_id ?: continue)
                    val data = AiResultBean.fromAiCheckResult(aiEditCommon)
                    val faceUrl = AiResultBean.getFace(aiEditCommon) ?: ""

                    if (data?.isSuccess() == true) {
                        val resultData = data.data

                        if (resultData == null) {
                            postResult("data is null")
                            break
                        }
                        when {
                            // The result is assigned through the property, which persists it, and
                            // is also saved to the record. The coroutine then returns without
                            // calling postResult, so the face URL just posted is kept.
                            resultData.isMakingSuccess() -> {
                                this@AiEmojiEditModel.result = resultData
                                AiEmojiRecordUtil.getInstance().saveResult(resultData)
                                resultLiveData.postValue(resultData)
                                faceUrlLiveData.postValue(faceUrl)
                                EventTracker(BaseApp.appContext).setEvent("FaceSticker")
                                    .addParam("GenPage_show", "success")
                                    .send()
                                //记录对应风格
                                EventTracker(BaseApp.appContext).setEvent("FaceSticker")
                                    .addParam("GenPage_show", styleId)
                                    .send()
                                return@launch
                            }
                            // The task is still being made, so the next pass polls again.
                            resultData.isMakingStatus() -> {
                                continue
                            }
                            // A failed or cancelled task ends polling with the server's status as
                            // resultStatus, followed by two tracking events.
                            resultData.isMakingFailed() || resultData.isMakingCancel() -> {
                                postResult(
                                    message = "error:${resultData.status}",
                                    resultStatus = resultData.status
                                )
                                EventTracker(BaseApp.appContext).setEvent("FaceSticker")
                                    .addParam("GenPage_show", "fail")
                                    .send()

                                //记录对应风格
                                EventTracker(BaseApp.appContext).setEvent("FaceSticker")
                                    .addParam("GenPage_show", styleId)
                                    .send()

                                break
                            }
                            else -> {
                                continue
                            }
                        }
                    } else {
                        // A response that is not a success ends polling, and the message records
                        // whether the parsed data was null along with its result code and message.
                        val isNull = data == null
                        val resultCode = data?.result
                        val resultMessage = data?.message
                        postResult("aiEditCommon==null:${isNull}, result:${resultCode}, msg:${resultMessage}")
                        break
                    }
                } catch (e: Exception) {
                    // Cancellation is rethrown so that cancelling viewModelScope stops the loop
                    // instead of being reported as an error.
                    if (e is CancellationException) throw e
                    // 网络断开 重新发送请求
                    if (e is UnknownHostException || e is ConnectException || e is SocketTimeoutException) {
                        val message = e.message ?: "net error"
                        postResult(message, false)
                    } else {
                        postResult(e.message ?: "catch error")
                        break
                    }
                }
            }
        }
    }

    /**
     * This is called while the result property is initialized, which works because
     * savedStateHandle is a constructor parameter.
     */
    fun loadSavedResult(): AiResultBean? {
        val resultStr = savedStateHandle.get<String>("AiCheckResult")
        return if (resultStr != null) {
            JsonUtil.getInstance().fromJson(resultStr, AiResultBean::class.java)
        } else {
            null
        }
    }

    /**
     * postValue updates value asynchronously, so this reflects the latest value already delivered
     * to the main thread, not necessarily the newest post.
     */
    fun isProcessing(): Boolean {
        return resultLiveData.value?.isMakingStatus() == true
    }

    /**
     * 制作贴纸
     */
    fun makeAiEffect(context: Context, uri: Uri, styleId: String, quality: String) {
        // A stored task id means a submission is already running, so polling resumes. An existing
        // checkStartTime is kept so that the one-hour limit covers the whole task.
        val taskId = AiEmojiRecordUtil.getInstance().getTaskId()
        if (taskId != null) {
            LogUtils.d(AiSkinConfig.TAG, "into check again")
            if (checkStartTime == 0) {
                checkStartTime = (System.currentTimeMillis() / 1000).toInt()
            }
            postTaskProcessing(taskId)
            check()
            return
        }
        val result = result
        // A completed result is replayed to observers without any network call.
        if (result != null) {
            LogUtils.d(AiSkinConfig.TAG, "into complete state")
            val faceUrl = result.faceUrl ?: ""
            resultLiveData.postValue(result)
            faceUrlLiveData.postValue(faceUrl)
            return
        }
        // The making result is posted before the upload starts. It has no task id yet, so a check
        // started now would only skip passes.
        postTaskProcessing()
        viewModelScope.launch(Dispatchers.IO) {
            //上传图片 如果存在就不重复取
            if (imageUrl == null) {
                imageUrl = uploadPhoto(context, uri, quality)
            }
            if (imageUrl == null) {
                postResult("photo upload failed")
                return@launch
            }
            val aiEditModel = AiEditRequest()
            aiEditModel.uid = AiSkinConfig.getUserId(context)
            aiEditModel.pkg = "com.lorrelix.softkeyboard.sa"
            aiEditModel.img = imageUrl
            aiEditModel.styleId = styleId
            try {
                val url = AiSkinConfig.getBaseUrl() + "api/ai_emoji/submit/"
                val aiEditCommon = ApiClient.service()
                    .aiEdit(url, aiEditModel.uid, aiEditModel.pkg, aiEditModel.img, aiEditModel.styleId)

                // The submission is accepted only when both result and data.status are 0 and
                // task_id is non-empty. Any other response falls through to the terminal
                // postResult below.
                if (aiEditCommon != null && aiEditCommon.result == 0 && aiEditCommon.data != null && aiEditCommon.data?.status == 0) {
                    val taskId = aiEditCommon.data?.task_id
                    if (!taskId.isNullOrEmpty()) {
                        // The task id is posted before polling starts because check reads it from
                        // resultLiveData. It is also saved to the record so that a later
                        // makeAiEffect resumes instead of resubmitting.
                        postTaskProcessing(taskId)
                        checkStartTime = (System.currentTimeMillis() / 1000).toInt()
                        AiEmojiRecordUtil.getInstance().saveTaskId(taskId)
                        check()
                        return@launch
                    }
                }
                // In debug mode the message carries the raw response JSON. Otherwise it is an
                // empty string, which is still posted because it is non-null.
                val bugMsg = if (DictResourceLocator.isDebugMode()) {
                    JsonUtil.getInstance().toJson(aiEditCommon)
                } else {
                    ""
                }
                postResult(bugMsg)
            } catch (e: java.lang.Exception) {
                // An exception during submission also ends the attempt through the terminal path,
                // clearing the record and face URL.
                postResult(e.message ?: "catch error")
            }
        }
    }

}
