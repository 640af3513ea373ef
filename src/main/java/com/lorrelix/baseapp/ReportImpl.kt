/*
 * Uploads two kinds of batched JSON records, ad operations and track events, as gzip-compressed
 * octet-stream request bodies. Each upload method checks its input and timing gates, wraps the
 * data with a device id in a bean, serializes and compresses it, then blocks the caller until the
 * POST completes. On success the response sets the next allowed upload time with random jitter,
 * plus an optional server-requested delay, in shared AdConfigUtil or RemoteConfig state. Every
 * rejection or failure reaches the caller as a thrown Exception.
 */
package com.lorrelix.baseapp

import android.text.TextUtils
import com.lorrelix.DictResourceLocator
import com.lorrelix.api.ApiClient
import com.lorrelix.api.model.EventGzipBean
import com.lorrelix.api.model.ImeAdGzipBean
import com.lorrelix.baselibrary.utils.JsonUtil
import com.lorrelix.common.util.info.DeviceInfo
import com.lorrelix.reporterlibrary.EventType
import com.lorrelix.reporterlibrary.ReporterConfig
import com.lorrelix.reporterlibrary.data.RemoteConfig
import com.lorrelix.reporterlibrary.data.Reporter
import com.lorrelix.util.ads.AdConfigUtil
import com.lorrelix.util.ads.ImeAdHelper
import config.ApiUrls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.random.Random
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPOutputStream

class ReportImpl : Reporter {

    /**
     * Set while an event upload is in flight so that a second call throws instead of sending a
     * parallel request; it is cleared in the finally block.
     */
    @Volatile
    var eventReporting: Boolean = false
    @Volatile
    var imeAdReporting: Boolean = false
    /**
     * Rebuilt for each ad upload as deviceId_<millis> and only sent inside the ad bean.
     */
    private var reportKey: String = ""
    /**
     * Counts consecutive failed uploads; it resets to 0 on success or once it reaches 3.
     */
    var eventFailCount: Int = 0
    var imeAdFailCount: Int = 0

    override fun reportLog(type: String, message: String) {

    }

    override fun reportImeAd(data: String?, background: Boolean) {
        // Checks run in order before any state changes: busy flag, empty or "[]" data, then
        // whether the ad config has been loaded.
        if (imeAdReporting) throw Exception("report request only one")
        if (data.isNullOrEmpty() || "[]" == data) throw Exception("report data empty")
        val conf2 = ImeAdHelper.getInstance().conf2
        if (conf2 == null) throw Exception("config never fetch")

        val source = DictResourceLocator
        // The timing gate depends on whether the call comes from the background and whether the
        // locator is ready.
        if (!AdConfigUtil.shouldRequest(background, source.isReady)) throw Exception("report reportTimeOk fail")
        // When the locator is not ready and the call is from the background, batches smaller than
        // imeAdSizeLimit entries are refused so they can keep accumulating.
        if (!source.isReady && background) {
            val array = JSONArray(data)
            if (array.length() < ReporterConfig.current().imeAdSizeLimit()) throw Exception("number Report size limit")
        }
        reportKey = DeviceInfo.deviceId(BaseApp.appContext) + "_" + System.currentTimeMillis()
        val bean = ImeAdGzipBean(reportKey, data)
        val json = JsonUtil.getInstance().toJson(bean)
        // If compression yields null, isReportBusy is cleared before the exception leaves, because
        // the finally block below is never reached.
        val gzip = gzipCompress(json) ?: throw Exception("report gzip exception").also {
            source.isReportBusy = false
        }
        val body = gzip.toRequestBody("application/octet-stream".toMediaTypeOrNull())
        var isException = false

        // The flag is raised only after every check has passed, so an early throw leaves it false.
        imeAdReporting = true
        // runBlocking waits for the launched child, so isException and the fail counter are read
        // only after the request and its finally block have run.
        runBlocking {
            launch {
                try {
                    val responseBean = ApiClient.service().postImeAd(ApiUrls.BASE_URL + "/api/reporter/ad_operation/", body)
                    if (responseBean?.result == 0) {
                        imeAdFailCount = 0
                        withContext(Dispatchers.Main) {
                            // 下次上报时间在请求间隔上加随机抖动
                            val logRequestInteger = AdConfigUtil.logRequestInterval.toFloat()
                            val logRangeInteger = AdConfigUtil.logRange.toFloat()
                            // Jitter example: an interval of 600 with a range of 0.1 gives a
                            // factor between 0.9 and 1.1, so 540 to 660 seconds, then multiplied
                            // by 1000 into milliseconds.
                            val logRequest = logRequestInteger * (1 + Random.nextFloat() * logRangeInteger * 2 - logRangeInteger)
                            AdConfigUtil.nextRequestTime = System.currentTimeMillis() + (logRequest*1000).toLong()
                            // A req_after of 0 clears the forced time; otherwise it counts seconds
                            // from now, so 30 gives now + 30000 ms.
                            if (responseBean.data.req_after == 0)
                                AdConfigUtil.forceTime = 0L
                            else
                                AdConfigUtil.forceTime = System.currentTimeMillis() + responseBean.data.req_after * 1000L
                        }
                    } else
                        isException = true
                } catch (e: Exception) {
                    isException = true
                } finally {
                    // Both busy flags are cleared whether the call succeeded, returned a nonzero
                    // result or threw.
                    DictResourceLocator.isReportBusy = false
                    imeAdReporting = false
                }
            }
        }
        if (isException) {
            // On the third consecutive failure the next attempt is pushed one full interval ahead
            // without jitter and the counter restarts; the exception is thrown either way.
            if (++imeAdFailCount >= 3) {
                // 连续失败三次，推迟一个请求间隔后再尝试
                AdConfigUtil.nextRequestTime = System.currentTimeMillis() + AdConfigUtil.logRequestInterval*1000L
                imeAdFailCount = 0
            }
            throw Exception("report event exception")
        }
    }

    override fun reportEvent(
        serverUrl: String,
        data: String?,
        eventId: String?,
        background: Boolean
    ) {
        if (eventReporting) throw Exception("report request only one")
        if (data.isNullOrEmpty() || "[]" == data) throw Exception("report data empty")
        // A lastRequestTime of 0 means the remote config has never been fetched.
        if (RemoteConfig.lastRequestTime == 0L) throw Exception("config never fetch")
        // Only the TRACK event type is accepted.
        if (eventId != EventType.TRACK.eventType) throw Exception("report only support event")
        if (!RemoteConfig.shouldLog(background)) throw Exception("report reportTimeOk fail")

        if (background) {
            val array = JSONArray(data)
            if (array.length() < ReporterConfig.current().eventSizeLimit()) throw Exception("number Report size limit")
        }
        val bean = EventGzipBean(DeviceInfo.deviceId(BaseApp.appContext), data)
        val json = JsonUtil.getInstance().toJson(bean)
        val gzip = gzipCompress(json) ?: throw Exception("report gzip exception")
        val body = gzip.toRequestBody("application/octet-stream".toMediaTypeOrNull())
        var isException = false

        eventReporting = true
        runBlocking {
            launch {
                try {
                    val responseBean = ApiClient.service().postEvent(serverUrl, body)
                    if (responseBean?.result == 0) {
                        eventFailCount = 0
                        withContext(Dispatchers.Main) {
                            // 下次上报时间（小时）加随机抖动
                            val logRequestInteger = RemoteConfig.logRequest.toFloat()
                            val logRangeInteger = RemoteConfig.logRange.toFloat()
                            val logRequest = logRequestInteger * (1 + Random.nextFloat() * logRangeInteger * 2 - logRangeInteger)
                            // Here logRequest is in hours, so 2 with a range of 0.25 gives 1.5 to
                            // 2.5 hours, times 3,600,000 ms.
                            RemoteConfig.logNextTime = System.currentTimeMillis() + (logRequest * 60 * 60 * 1000).toLong()
                            if (responseBean.data.req_after == 0)
                                RemoteConfig.serverTime = 0L
                            else
                                RemoteConfig.serverTime = System.currentTimeMillis() + responseBean.data.req_after * 1000L
                        }
                    } else
                        isException = true
                } catch (e: Exception) {
                    isException = true
                } finally {
                    eventReporting = false
                }
            }
        }
        if (isException) {
            if (++eventFailCount >= 3) {
                // The failure backoff is one whole logRequest period in hours, with no jitter.
                RemoteConfig.logNextTime = System.currentTimeMillis() + RemoteConfig.logRequest * 60 * 60 * 1000L
                eventFailCount = 0
            }
            throw Exception("report event exception")
        }
    }

    override fun reportCustom(tag: String?, data: String?) {

    }

    /**
     * Returns null for empty input or an outer exception; write and close errors are only printed,
     * and whatever reached the buffer is returned.
     */
    private fun gzipCompress(s: String): ByteArray? {
        try {
            if (TextUtils.isEmpty(s)) return null
            val out = ByteArrayOutputStream()
            var gzip: GZIPOutputStream? = null
            try {
                gzip = GZIPOutputStream(out)
                gzip.write(s.toByteArray())
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    gzip?.close()
                } catch (e2: Exception) {
                    e2.printStackTrace()
                }
            }
            // The buffer is read after close() because closing writes the gzip trailer.
            return out.toByteArray()
        } catch (e3: Exception) {
            return null
        }
    }
}
