/*
 * Persists the IME ad logging configuration in a dedicated MMKV store opened by ID, and decides
 * when a new configuration request is due. Setters store the server time, the request interval
 * with its log range, a next-request time and a force time. shouldRequest reads the last two back
 * and compares them with the current clock. Every read and write reopens the store through
 * openStore, and absent keys fall back to fixed defaults.
 */
package com.lorrelix.util.ads

import android.content.SharedPreferences

import com.tencent.mmkv.MMKV
import com.lorrelix.baselibrary.utils.LogUtils

/**
 * Ime广告配置详细信息
 * */
object AdConfigUtil {
    private const val serverTimeKey = "ime_ad_server_time"
    private const val logRequestKey = "ime_ad_log_request2"
    private const val logRangeKey = "ime_ad_log_range"
    private const val logNextTimeKey = "ime_ad_log_next_time2"
    private const val logForceTimeKey = "ime_ad_log_force_time"

    private fun openStore(): MMKV {
        return MMKV.mmkvWithID("imeAd_config")
    }

    /**
     * Each write helper returns the editor from the put call, and no caller in this object uses or
     * commits it.
     */
    private fun writeInt(key: String, value: Int): SharedPreferences.Editor =
        openStore().edit().putInt(key, value)

    private fun writeLong(key: String, value: Long): SharedPreferences.Editor =
        openStore().edit().putLong(key, value)

    private fun writeString(key: String, value: String): SharedPreferences.Editor =
        openStore().edit().putString(key, value)

    private fun writeFloat(key: String, value: Float): SharedPreferences.Editor =
        openStore().edit().putFloat(key, value)

    private fun readInt(key: String, defValue: Int): Int =
        openStore().getInt(key, defValue)

    private fun readLong(key: String, defValue: Long = 0L): Long =
        openStore().getLong(key, defValue)

    private fun readString(key: String, defValue: String): String? =
        openStore().getString(key, defValue)

    private fun readFloat(key: String, defValue: Float): Float =
        openStore().getFloat(key, defValue)

    @JvmStatic
    fun getElapsedSinceServer(): Long {
        // Subtracts the stored server time from the local clock. With a stored 400000 and a clock
        // of 1000000 the result is 600000. With nothing stored, the default 0 makes this the raw
        // current time in milliseconds.
        return System.currentTimeMillis() - readLong(serverTimeKey, 0L)
    }

    fun getLogRange(): Float {
        return readFloat(logRangeKey, 0.2f)
    }

    private fun getForceTime(): Long {
        return readLong(logForceTimeKey, 0L)
    }

    private fun getNextTime(): Long {
        return readLong(logNextTimeKey, 0L)
    }

    /**
     * 获取日志请求配置时间间隔
     */
    fun getLogRequestInterval(): Int {
        return readInt(logRequestKey, 14400)
    }

    fun shouldRequest(notSetNextTime: Boolean, noRequest: Boolean = false): Boolean {
        // A true noRequest returns true before either stored time is read.
        if (noRequest) {
            return true
        }
        // With next 5000 and a clock of 4000 the result is false. At 6000 the force time decides:
        // a force of 7000 gives false and a force of 0 gives true.
        if (!notSetNextTime) {
            val nextRequest = getNextTime()
            LogUtils.debug("ImeAdConfigDataUtil", "nextRequest = $nextRequest")
            if (System.currentTimeMillis() < nextRequest) {
                return false
            }
        }
        val forceRequest = getForceTime()
        if (System.currentTimeMillis() >= forceRequest) {
            return true
        }
        return false
    }

    fun setForceTime(forceTime: Long) {
        writeLong(logForceTimeKey, forceTime)
    }

    fun setLogConfig(requestTime: Int, logRange: Float) {
        writeInt(logRequestKey, requestTime)
        writeFloat(logRangeKey, logRange)
    }

    @JvmStatic
    fun setNextRequestTime(nextRequest: Long) {
        writeLong(logNextTimeKey, nextRequest)
    }

    fun setServerTime(time: Long) {
        writeLong(serverTimeKey, time)
    }
}
