/*
 * Declares the Retrofit endpoints the app calls as suspend functions: the task and coin account,
 * the VIP skin list and the AI image jobs. Most task calls take the whole address through @Url
 * instead of the client's base URL, and send their body as a ready-made String. The AI work runs
 * in steps: getUploadToken, then uploadFile with that token, aiEdit with the uploaded picture's
 * url, aiCheck for the job's state and aiCancel by task_id. getAiConfig is the only one here that
 * is not suspend; it returns a Call, which the caller must execute or enqueue itself.
 */
package com.lorrelix.api

import com.lorrelix.api.model.AccountInfoBean
import com.lorrelix.api.model.ETokenBean
import com.lorrelix.api.model.ExchangeCoinBean
import com.lorrelix.api.model.ExchangeHistoryBean
import com.lorrelix.api.model.InAppRspBean
import com.lorrelix.api.model.ReceiveCoinBean
import com.lorrelix.api.model.TaskFinishBean
import com.lorrelix.api.model.TaskListBean
import com.lorrelix.api.model.VipSkinListBean
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/**
 * The task and coin account server, as TaskAccountUtil calls it (ApiClient.service()). A signed
 * call sends the user's etoken, the signature of its body and the server-adjusted time.
 */
interface TaskService {

    @GET("api/common/task_host/")
    suspend fun getTaskRequestHost(): TaskHost?

    @POST
    suspend fun fetchEToken(@Url url: String, @Body body: String): ETokenBean?

    @POST
    suspend fun getAccountInfo(@Url url: String, @Header("etoken") etoken: String, @Header("sign") sign: String,
                               @Header("ts") ts: Int, @Body body: String): AccountInfoBean?

    @POST
    suspend fun getTaskList(@Url url: String, @Header("etoken") etoken: String, @Header("sign") sign: String,
                            @Header("ts") ts: Int, @Body body: String): TaskListBean?

    @POST
    suspend fun finishTask(@Url url: String, @Header("etoken") etoken: String, @Header("sign") sign: String,
                           @Header("ts") ts: Int, @Body body: String): TaskFinishBean?

    @POST
    suspend fun receiveCoin(@Url url: String, @Header("etoken") etoken: String, @Header("sign") sign: String,
                            @Header("ts") ts: Int, @Body body: String): ReceiveCoinBean?

    @POST
    suspend fun exchangeCoin(@Url url: String, @Header("etoken") etoken: String, @Header("sign") sign: String,
                             @Header("ts") ts: Int, @Body body: String): TaskResult<ExchangeCoinBean.DataBean>?

    @POST
    suspend fun getExchangeHistory(@Url url: String, @Header("etoken") etoken: String, @Header("sign") sign: String,
                                   @Header("ts") ts: Int, @Body body: String): ExchangeHistoryBean?

    @POST
    suspend fun reportActive(@Url url: String, @Header("etoken") etoken: String, @Header("sign") sign: String,
                             @Header("ts") ts: Int, @Body body: String): TaskResult<Any>?

    @POST
    suspend fun getInAppPurchase(@Url url: String, @Header("etoken") etoken: String, @Header("sign") sign: String,
                                 @Header("ts") ts: Int, @Body body: String): InAppRspBean?

    @POST
    suspend fun getOrderInfo(@Url url: String, @Header("etoken") etoken: String, @Header("sign") sign: String,
                             @Header("ts") ts: Int, @Body body: String): TaskResult<Any>?

    @GET
    suspend fun getTaskConfig(@Url url: String): TaskResult<TaskConfigText>?

    @GET("api/vip/skin_list/")
    suspend fun getVipSkinList(@Query("country") country: String): VipSkinListBean?

    // custom skin editor: the AI image server (AI skins; the AI emoji page calls the same)
    @GET
    fun getAiConfig(@Url url: String, @Query("uuid") uuid: String, @Query("pkg") pkg: String):
        retrofit2.Call<com.lorrelix.api.model.AICommonBean<com.lorrelix.api.model.AiConfigInfo>>

    /**
     * The query names differ from the parameter names: fileSize is sent as size, scope as bucket
     * and bucketType as suffix, so match a server field by its query name. The token this returns
     * feeds uploadFile, whose two multipart parts are the token and the file. aiCheck below
     * returns a raw JsonObject rather than a typed bean. AiResultBean.fromAiCheckResult reads that
     * object, setting result to -1 when the key is absent and leaving data null when it is not a
     * JSON object.
     */
    @GET("api/upload/get_token/")
    suspend fun getUploadToken(@Query("size") fileSize: Int, @Query("bucket") scope: String,
                               @Query("suffix") bucketType: String): com.lorrelix.api.model.UploadTokenBean?

    @retrofit2.http.Multipart
    @POST
    suspend fun uploadFile(@Url url: String, @retrofit2.http.Part token: okhttp3.MultipartBody.Part,
                           @retrofit2.http.Part file: okhttp3.MultipartBody.Part): com.lorrelix.api.model.QiNiuFileBean?

    @retrofit2.http.FormUrlEncoded
    @POST
    suspend fun aiEdit(@Url url: String, @retrofit2.http.Field("uid") uid: String?, @retrofit2.http.Field("pkg") pkg: String?,
                       @retrofit2.http.Field("img") img: String?, @retrofit2.http.Field("style_id") styleId: String?):
        com.lorrelix.api.model.AICommonBean<com.lorrelix.api.model.AiResultBean>?

    @GET
    suspend fun aiCheck(@Url url: String, @Query("task_id") taskId: String): com.google.gson.JsonObject?

    @retrofit2.http.FormUrlEncoded
    @POST
    suspend fun aiCancel(@Url url: String, @retrofit2.http.Field("uid") uid: String?, @retrofit2.http.Field("pkg") pkg: String?,
                         @retrofit2.http.Field("task_id") taskId: String): com.lorrelix.api.model.AICommonBean<Any>?
}

/** A task server answer: result 0 is success, message tells why not, data is the payload. */
class TaskResult<T>(val result: Int = 0, val message: String? = null, val data: T? = null)

/** Where the task server is now, and how many seconds until it is asked again. */
class TaskHost(val host: String? = null, val interval: Int = 0)

/** The task config as the server sends it: JSON text (TaskConfig). */
class TaskConfigText(val config: String? = null)
