/*
 * Holds the ad and report configuration fetched from the server, active only when the region is
 * iraq. On creation it reads the cached config on the IO dispatcher and applies it on the main
 * thread. requestImeAdConfig fetches a new config once the stored next-request time has passed,
 * caches it, applies it on the main thread and stores the new next-request time. Applying a config
 * passes batch sizes to ReportManager and log intervals to AdConfigUtil. The other methods read
 * conf to block events or turn reporting off.
 */
package com.lorrelix.util.ads

import com.lorrelix.api.ApiClient
import com.lorrelix.api.model.NewAdConfig
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.customskin.RegionConfig
import com.lorrelix.reporterlibrary.EventType
import com.lorrelix.reporterlibrary.ReportManager
import com.lorrelix.util.CommonStorage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImeAdHelper private constructor() {
    /**
     * Stays null until a config is applied; while it is null, no event is blacklisted and
     * reporting is enabled.
     */
    var conf: NewAdConfig.DataBean.ConfBean? = null
        private set

    private val configCacheKey: String = "ime_ad_config_new"
    @Volatile
    private var requesting: Boolean = false

    init {
        // Restore the cached config on startup
        if (isIraqRegion()) {
            // The cache is read off the main thread, then applied on the main thread, which is
            // also where fetched configs are applied.
            AppScope.launch(Dispatchers.IO) {
                val config: NewAdConfig? =
                    CommonStorage.readObject(configCacheKey, NewAdConfig::class.java)
                if (config != null) {
                    withContext(Dispatchers.Main) {
                        applyConfig(config)
                    }
                }
            }
        }
    }

    private fun applyConfig(config: NewAdConfig, saveTimestamp: Boolean = false) {
        conf = config.data.conf
        ReportManager.getInstance().setFlushBulkSize(config.data.conf.flush_bulk_size)
        ReportManager.getInstance().setMaxBatchSize(config.data.conf.max_batch_size)
        if (saveTimestamp) {
            // The server timestamp is in seconds: a local time of 1,000,000 ms and a timestamp of
            // 990 pass 10,000.
            AdConfigUtil.setServerTime(System.currentTimeMillis() - config.data.timestamp * 1000L)
        }
        AdConfigUtil.setLogConfig(config.data.conf.log_request_interval,
                config.data.conf.log_request_interval_range)
    }

    fun reportAdTrack() {
        if (AdConfigUtil.shouldRequest(false)) {
            ReportManager.getInstance().upload(EventType.AD_TRACK)
        }
    }

    fun isEventBlacklisted(name: String): Boolean {
        conf?.let {
            val list = it.event_black_list
            if (list != null) {
                // A null blacklist blocks nothing.
                return list.contains(name)
            }
        }
        return false
    }

    fun isReportEnabled(): Boolean {
        val current = conf
        // Any disable_report value other than 0 turns reporting off.
        return current == null || current.disable_report == 0
    }

    @Synchronized
    fun requestImeAdConfig() {
        // Only one fetch runs at a time; the finally block clears the flag even when the fetch
        // fails.
        if (requesting) {
            return
        }
        if (isIraqRegion()) {
            val nextRequestTime = PrefsUtils.getLong(NEXT_REQUEST_TIME_KEY, 0L)
            // The default of 0 lets the first request through; after that, the server's
            // next_request_time (converted from seconds) gates it against the local clock.
            if (System.currentTimeMillis() < nextRequestTime) {
                return
            }
            requesting = true
            AppScope.launch(Dispatchers.IO) {
                try {
                    val respConfig = ApiClient.getService().getNewAdReportConfig().execute().body()
                    if (respConfig != null) {
                        // Only a response with result 0 and a non-null conf is cached and applied;
                        // any other response leaves the old config and the next-request time
                        // unchanged.
                        if (respConfig.result == 0 && respConfig.data.conf != null) {
                            CommonStorage.writeObject(configCacheKey, respConfig)
                            withContext(Dispatchers.Main) {
                                applyConfig(respConfig, true)
                                PrefsUtils.putLong(NEXT_REQUEST_TIME_KEY, respConfig.data.conf.next_request_time * 1000L)
                            }
                        }
                    }
                } catch (e: java.lang.Exception) {
                } finally {
                    requesting = false
                }
            }
        }

    }

    companion object {
        /**
         * The instance is created lazily on the first getInstance call, with no locking; getShared
         * returns the same object.
         */
        private var instance: ImeAdHelper? = null
        private const val NEXT_REQUEST_TIME_KEY: String = "ime_ad_conf_next_requet"

        const val STATE_1: Int = 1
        const val STATE_2: Int = 2
        const val STATE_3: Int = 3

        @JvmStatic
        fun getInstance(): ImeAdHelper {
            if (instance == null) {
                instance = ImeAdHelper()
            }
            return instance!!
        }

        @JvmStatic
        fun getShared(): ImeAdHelper = getInstance()

        /** No ad network is part of this build, so the new-style ads stay off. */
        @JvmStatic
        fun isAdEnabled(): Boolean = false

        @JvmStatic
        fun isIraqRegion(): Boolean {
            return RegionConfig.getRegionName() == "iraq"
        }
    }
}
