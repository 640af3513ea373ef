/*
 * Stores remote-config and log-scheduling values in the MMKV instance with ID remote_config, using
 * typed getters and setters over fixed keys. Each getter supplies its own default when a key is
 * absent, such as 24 for both intervals and 0.2 for the log range. shouldLog combines the stored
 * next-log and force timestamps to decide whether a log may be sent now.
 */
package com.lorrelix.reporterlibrary.data

import android.content.SharedPreferences
import com.tencent.mmkv.MMKV

object RemoteConfig {
    private const val KEY_FILE = "remote_config_file"
    private const val KEY_REQUEST_INTERVAL = "remote_config_request_interval"
    private const val KEY_LAST_REQUEST = "remote_config_last_request"
    private const val KEY_SERVER_TIME = "remote_config_server_time"
    private const val KEY_LOG_NEXT_TIME = "remote_config_log_next_time"
    private const val KEY_LOG_REQUEST = "remote_config_log_request"
    private const val KEY_LOG_RANGE = "remote_config_log_range"
    private const val KEY_LOG_FORCE_TIME = "remote_config_log_force_time"

    /**
     * Looked up through mmkvWithID on each access instead of being kept in a field.
     */
    private val preferences: MMKV
        get() = MMKV.mmkvWithID("remote_config")

    private fun getString(key: String, defValue: String?): String? =
            preferences.getString(key, defValue)

    /**
     * MMKV writes the value at put time, so the setters here discard the returned editor without
     * calling apply or commit.
     */
    private fun editString(key: String, value: String): SharedPreferences.Editor =
            preferences.edit().putString(key, value)

    private fun getInt(key: String, defValue: Int): Int = preferences.getInt(key, defValue)

    private fun editInt(key: String, value: Int): SharedPreferences.Editor =
            preferences.edit().putInt(key, value)

    private fun getLong(key: String, defValue: Long): Long = preferences.getLong(key, defValue)

    private fun editLong(key: String, value: Long): SharedPreferences.Editor =
            preferences.edit().putLong(key, value)

    private fun getFloat2(key: String, defValue: Float): Float = preferences.getFloat(key, defValue)

    private fun editFloat(key: String, value: Float): SharedPreferences.Editor =
            preferences.edit().putFloat(key, value)


    @JvmStatic
    fun getConfigFile() = getString(KEY_FILE, "")

    @JvmStatic
    fun getRequestInterval() = getInt(KEY_REQUEST_INTERVAL, 24)

    @JvmStatic
    fun getLastRequestTime() = getLong(KEY_LAST_REQUEST, 0)

    @JvmStatic
    fun getTimeSinceServerTime() = System.currentTimeMillis() - getLong(KEY_SERVER_TIME, 0)

    private fun getLogNextTime() = getLong(KEY_LOG_NEXT_TIME, 0)

    private fun getLogForceTime() = getLong(KEY_LOG_FORCE_TIME, 0L)

    fun getLogRange() = getFloat2(KEY_LOG_RANGE, 0.2f)

    fun getLogRequest() = getInt(KEY_LOG_REQUEST, 24)

    @JvmStatic
    fun setConfigFile(configFileJson: String) {
        editString(KEY_FILE, configFileJson)
    }

    @JvmStatic
    fun setRequestInterval(requestInterval: Int) {
        editInt(KEY_REQUEST_INTERVAL, requestInterval)
    }

    @JvmStatic
    fun setLastRequestTime(time: Long) {
        editLong(KEY_LAST_REQUEST, time)
    }

    fun setServerTime(time: Long) {
        editLong(KEY_SERVER_TIME, time)
    }

    @JvmStatic
    fun setLogNextTime(time: Long) {
        editLong(KEY_LOG_NEXT_TIME, time)
    }

    // Unless the flag is set, wait for the next log time; never before the force time.
    fun shouldLog(exception: Boolean): Boolean {
        // Example: with a next time of 1000 and a current time of 900, a non-exception call
        // returns false here. An exception call skips this check and goes straight to the
        // force-time test.
        if (!exception){
            val nextTime = getLogNextTime()
            if (System.currentTimeMillis() < nextTime) {
                return false
            }
        }

        // When no force time is stored it reads as 0, so any current time passes and the result is
        // true.
        return System.currentTimeMillis() >= getLogForceTime()
    }

    fun setLogForceTime(time: Long) {
        editLong(KEY_LOG_FORCE_TIME, time)
    }

    fun setLogConfig(requestInterval: Int, range: Float) {
        // Both values are written together because no separate setter exists for either one.
        editInt(KEY_LOG_REQUEST, requestInterval)
        editFloat(KEY_LOG_RANGE, range)
    }
}
