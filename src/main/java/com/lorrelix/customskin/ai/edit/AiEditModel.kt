/*
 * Drives one AI skin job: upload a photo, submit it, then poll the server until the job ends,
 * reporting each state through resultLiveData, infoLiveData and messageEvent. makeAiEffect picks
 * one of three paths: resume a task id kept by AiRecordUtil, replay a finished result restored
 * from SavedStateHandle, or upload and submit a new job. startPolling gets its task id from
 * resultLiveData.value, so postTaskId must be posted before polling can query anything.
 * checkResult and checkStartTime are written to SavedStateHandle so that a recreated model can
 * restore them. postStatus ends a run by posting a non-making status and usually clearing the
 * stored task.
 */
package com.lorrelix.customskin.ai.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorrelix.DictResourceLocator
import com.lorrelix.api.ApiClient
import com.lorrelix.api.model.AiEditRequest
import com.lorrelix.api.model.AiResultBean
import com.lorrelix.api.model.QiNiuFileBean
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.baselibrary.utils.EventLiveData
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.baselibrary.utils.JsonUtil
import com.lorrelix.baselibrary.utils.LogUtils
import com.lorrelix.customskin.ai.AiRecordUtil
import com.lorrelix.customskin.ai.AiSkinConfig
import com.lorrelix.util.BitmapUtil
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.NetworkUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class AiEditModel(private val savedStateHandle: SavedStateHandle) : ViewModel() {


    /**
     * Launched in AppScope rather than viewModelScope, so clearing this ViewModel does not cancel
     * the request. Any exception is swallowed. A startPolling coroutine that is already running is
     * not stopped here.
     */
    fun cancelTask() {
        AppScope.launch (Dispatchers.Main){
            try {
                withContext(Dispatchers.IO) {
                    val taskId = AiRecordUtil.getInstance().taskId
                    if (taskId == null) {
                            return@withContext
                    }
                    // The local record is cleared before the network call, so the task is
                    // forgotten even if the cancel request then throws.
                    AiRecordUtil.getInstance().clear()
                    val url = AiSkinConfig.getBaseUrl() + "api/ai_skin/cancel/"
                    ApiClient.service().aiCancel(
                        url,
                        AiSkinConfig.getUserId(BaseApp.context),
                        "com.lorrelix.softkeyboard.sa",
                        taskId
                    )

                }
            } catch (e: Exception) {
                // 取消失败时忽略
            }

        }

    }


    /**
     * Kept across makeAiEffect calls, so a retry after a failed submit reuses the uploaded image
     * instead of uploading it again.
     */
    var imageUrl: String? = null

    /**
     * Waits three seconds, then checks about once per second. The task id comes from
     * resultLiveData.value, and postValue is applied later on the main thread. While that id is
     * still null, a pass only sleeps and tries again. The loop ends on success, failure, cancel,
     * network loss, an exception or the local timeout.
     */
    fun startPolling() {
        viewModelScope.launch(Dispatchers.IO) {
            delay(2000) //先等2 s
            if (!isActive) return@launch //协程已取消则退出
            delay(1000)

            while (true) {

                // Posts without clearing the record, so a later makeAiEffect call can resume the
                // same task.
                if (!NetworkUtil.isAvailable(BaseApp.context)) {
                    postStatus("Network not Available", false)
                    return@launch
                }
                val check = resultLiveData.value

                if (check?.task_id != null) {
                    try {
                        // Both values are epoch seconds. For example, a start of 1000 and a now of
                        // 4601 give 3601, which is over the one-hour limit. An unset
                        // checkStartTime of 0 would time out on the first pass.
                        if (System.currentTimeMillis() / 1000 - checkStartTime > 3600) {
                            postStatus("local timeOut")
                            return@launch
                        }
                        val task_id = check.task_id!!
                        val url = AiSkinConfig.getBaseUrl() + "api/ai_skin/check_v2/"
                        val aiEditCommon = AiResultBean.fromAiCheckResult(
                            ApiClient.service().aiCheck(url, task_id)
                        )

                        if (aiEditCommon != null && aiEditCommon.isSuccess()) {
                            val aiResultBean = aiEditCommon.data
                            if (aiResultBean != null) {
                                // On success, the result is saved to SavedStateHandle through the
                                // checkResult setter and to AiRecordUtil, and the second entry of
                                // infos is posted.
                                if (aiResultBean.isMakingSuccess()) {
                                    checkResult = aiResultBean
                                    AiRecordUtil.getInstance().saveResult(aiResultBean)
                                    infoLiveData.postValue(aiResultBean.infos[1])
                                    resultLiveData.postValue(aiResultBean)
                                    EventTracker(BaseApp.context).setCategory("AISkin").track(
                                        "AIGenPage_show", "success"
                                    ).send()
                                    return@launch
                                } else if (!aiResultBean.isMakingStatus() && (aiResultBean.isMakingFailed() || aiResultBean.isMakingCancel())) {
                                    postStatus("error:${aiResultBean.status}", status = aiResultBean.status)
                                    EventTracker(BaseApp.context).setCategory("AISkin").track(
                                        "AIGenPage_show", "fail"
                                    ).send()
                                    return@launch
                                }
                            } else postStatus("data is null")
                        } else {
                            postStatus("aiEditCommon==null:${aiEditCommon == null}, result:${aiEditCommon?.result}, msg:${aiEditCommon?.message}")
                            return@launch
                        }
                    } catch (e: Exception) {
                        // Connectivity errors keep the stored task id so it can be resumed. Every
                        // other exception clears it.
                        if (e is UnknownHostException || e is ConnectException || e is SocketTimeoutException) {
                            postStatus(e.message ?: "net error", false)
                        } else {
                            postStatus(e.message ?: "catch error")
                        }
                        return@launch
                    }
                }

                if (!isActive) return@launch //协程已取消则退出

                delay(1000)  //每秒轮询一次
            }
        }
    }


    /**
     * 通过cancelTask可以清除当前任务数据
     */
    fun makeAiEffect(context: Context, path: String, styleId: String, quality: String) {
        //恢复数据
        val recordTaskId = AiRecordUtil.getInstance().taskId
        // Resumes the stored task. checkStartTime is set only when it is still 0, so a restored
        // start time is kept and the one-hour limit counts from the first submit.
        if (recordTaskId != null) {
            if (checkStartTime == 0) checkStartTime = (System.currentTimeMillis() / 1000).toInt()
            postTaskId(recordTaskId)
            startPolling()
            return
        }

        // A finished result restored from saved state is replayed without any network call.
        if (checkResult != null) {
            LogUtils.d(AiSkinConfig.TAG, "into complete state")
            resultLiveData.postValue(checkResult)
            infoLiveData.postValue(checkResult!!.infos[1])
            return
        }

        // Posts the same STATUS_MAKING status as a resumed task, but with no task_id, so polling stays idle
        // until the submit succeeds.
        postTaskId(null)
        // The upload is skipped when imageUrl is already set from an earlier attempt.
        viewModelScope.launch(Dispatchers.IO) {

            if (imageUrl == null) {
                imageUrl = uploadPhoto(context, path, quality)
            }

            if (imageUrl == null) {
                postStatus("photo upload failed")
                return@launch
            }

            val aiEdit = AiEditRequest()
            aiEdit.uid = AiSkinConfig.getUserId(context)
            aiEdit.pkg = "com.lorrelix.softkeyboard.sa"
            aiEdit.img = imageUrl
            aiEdit.styleId = styleId

            try {
                val url = AiSkinConfig.getBaseUrl() + "api/ai_skin/submit/"
                val aiEditCommon = ApiClient.service().aiEdit(
                    url,
                    aiEdit.uid,
                    aiEdit.pkg,
                    aiEdit.img,
                    aiEdit.styleId
                )
                // The submit counts as accepted only when result is 0, data.status is 0 and
                // task_id is non-empty.
                if (aiEditCommon != null && aiEditCommon.result == 0 && aiEditCommon.data?.status == 0 && !aiEditCommon.data?.task_id.isNullOrEmpty()) {
                    val taskId = aiEditCommon.data!!.task_id!!

                    postTaskId(taskId)

                    // Must be set before the first poll; otherwise the stored 0 would trip the
                    // timeout at once.
                    checkStartTime = (System.currentTimeMillis() / 1000).toInt()

                    AiRecordUtil.getInstance().taskId = taskId

                    startPolling()

                } else {
                    // In debug mode the whole response is sent as JSON. Otherwise an empty message
                    // is still posted.
                    val msg = if (DictResourceLocator.isDebugMode()) {
                        JsonUtil.getInstance().toJson(aiEditCommon)
                    } else ""
                    postStatus(msg)
                }
            } catch (e: Exception) {
                postStatus(e.message ?: "catch error")
            }
        }
    }

    /**
     * The single state channel: STATUS_MAKING with or without a task id, the final success bean,
     * or a failure bean carrying the server status or -1.
     */
    val resultLiveData = MutableLiveData<AiResultBean>()

    /**
     * Restored from saved JSON when the model is built. The setter saves only non-null values, so
     * assigning null leaves the earlier saved JSON in place.
     */
    var checkResult: AiResultBean? = loadSavedCheckResult()
        set(value) {
            field = value
            value?.let {
                savedStateHandle["AiCheckResult"] = JsonUtil.getInstance().toJson(value)
            }
        }

    fun loadSavedCheckResult(): AiResultBean? {
        val recordAsString = savedStateHandle.get<String>("AiCheckResult")
        return if (recordAsString != null) JsonUtil.getInstance()
            .fromJson(recordAsString, AiResultBean::class.java) else null
    }


    val infoLiveData = MutableLiveData<AiResultBean.AiResultInfo>()
    val messageEvent = EventLiveData<String>()

    /**
     * Epoch seconds as an Int, mirrored into SavedStateHandle on every write.
     */
    var checkStartTime: Int = savedStateHandle.get<Int>("checkStartTime") ?: 0
        set(value) {
            field = value
            savedStateHandle["checkStartTime"] = value
        }


    /**
     * Re-encodes the image as JPEG into a fixed file in filesDir, fetches an upload token, and
     * sends the file as multipart. It returns host plus key, or null on any failure, and the file
     * is deleted in finally.
     */
    suspend fun uploadPhoto(
        context: Context,
        path: String,
        quality: String,
    ): String? {
        var upLoadPath = File(context.filesDir, "upload_path")
        return try {
            //删除上传的文件
            if (upLoadPath.exists()) upLoadPath.delete()
            upLoadPath.createNewFile()


            val option = BitmapFactory.Options()
            //获取图片宽高，不读取图片内容
            option.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, option)
            // outWidth is 0 or less when bounds cannot be read. A width of 720 gives a height of
            // 720 * 850 / 1080 = 566. Widths of 1080 or more, or unreadable ones, become 1080 x
            // 850. The target height follows the fixed 850/1080 ratio, not the image's own aspect
            // ratio.
            var width = if (option.outWidth > 0 && option.outWidth < 1080) option.outWidth else {
                //如果图片异常或者图片超大要保持宽高比的话以 1080 * 850 为标准
                1080
            }
            val height = if (width < 1080) (width * (850 / 1080.0)).toInt() else 850
            // A comma-separated list of up to five JPEG qualities, one for each byte-count tier
            // below. Missing or non-numeric entries fall back to 90, 80, 70, 60 and 50.
            val split = quality.split(",")

            // 获取bitmap
            val bitmap = BitmapUtil.decodeBitmap(path, width, height)

            // 对bitmap进行压缩
            val imgQuality: Int =
                when {
                    // For example, if the bitmap is decoded at 1080 x 850 with 4 bytes per pixel,
                    // that is 3,672,000 bytes. This is above 3 MiB but within 4 MiB, so split[2]
                    // is used, or 70.
                    bitmap.byteCount <= 1024 * 1024 ->
                        100
                    bitmap.byteCount <= 1024 * 1024 * 2 ->
                        split.getOrNull(0)?.toIntOrNull() ?: 90
                    bitmap.byteCount <= 1024 * 1024 * 3 ->
                        split.getOrNull(1)?.toIntOrNull() ?: 80
                    bitmap.byteCount <= 1024 * 1024 * 4 ->
                        split.getOrNull(2)?.toIntOrNull() ?: 70
                    bitmap.byteCount <= 1024 * 1024 * 5 ->
                        split.getOrNull(3)?.toIntOrNull() ?: 60
                    else ->
                        split.getOrNull(4)?.toIntOrNull() ?: 50
                }

            val stream = BufferedOutputStream(FileOutputStream(upLoadPath))
            bitmap.compress(Bitmap.CompressFormat.JPEG, imgQuality, stream)
            stream.flush()
            stream.close()

            // fileSize is in whole kilobytes by integer division, so 300,000 bytes gives 292.
            var qiNiuToken = ApiClient.service().getUploadToken(
                fileSize = (upLoadPath.length() / 1024).toInt(),
                scope = "ime_ai_skin",
                bucketType = "jpeg"
            )


            // The first test is also true when qiNiuToken is null, which makes the later non-null
            // accesses valid.
            if (qiNiuToken?.result != 0 || qiNiuToken.data.token.isNullOrEmpty())
                return null
            val token = qiNiuToken.data.token
            val uploadHost = qiNiuToken.data.upload_host
            if (uploadHost.isNullOrEmpty()) return null

            val mToken: MultipartBody.Part = MultipartBody.Part.createFormData("token", token)
            val fileBody = upLoadPath.asRequestBody("image/jpeg".toMediaTypeOrNull())
            val mFile: MultipartBody.Part =
                MultipartBody.Part.createFormData(
                    "file",
                    System.currentTimeMillis().toString() + ".jpeg",
                    fileBody
                )
            val qiNiuFileBean: QiNiuFileBean? =
                ApiClient.service().uploadFile(uploadHost, mToken, mFile)
            qiNiuFileBean?.let {
                // The public URL is built by joining host and key directly.
                return qiNiuFileBean.host + qiNiuFileBean.key
            }
            return null
        } catch (e: Exception) {
            return null
        } finally {
            //删除图片
            upLoadPath.delete()
        }
    }

    /**
     * The default status of -1 marks a local failure. A null message posts no event, but an empty
     * one does.
     */
    private fun postStatus(msg: String?, needClearTaskId: Boolean = true, status: Int = -1) {
        if (needClearTaskId) AiRecordUtil.getInstance().clear()
        resultLiveData.postValue(AiResultBean().apply {
            this.status = status //失败的情况使用AI返回的status
        })
        msg?.let { messageEvent.postValue(msg) }
    }

    /**
     * Marks the job as making. A null taskId keeps polling idle until a real id is posted.
     */
    private fun postTaskId(taskId: String?) {
        resultLiveData.postValue(AiResultBean().apply {
            this.status = AiResultBean.STATUS_MAKING
            task_id = taskId
        })
    }
}
