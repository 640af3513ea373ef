package com.lorrelix.gifts

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

/**
 * Fetches and caches the advertising ID from Google Play services.
 */
class AdIdManager private constructor() {
    
    companion object {
        private var instance: AdIdManager? = null
        
        /**
         * Starts as "" and changes only through setAdId or a successful fetch.
         */
        private var adId: String? = ""
            private set
        
        @JvmStatic
        fun setAdId(value: String?) {
            adId = value
        }
        
        @JvmStatic
        fun getAdId(): String? = adId
        
        @JvmStatic
        fun getInstance(): AdIdManager {
            if (instance == null) {
                instance = AdIdManager()
            }
            return instance!!
        }
    }
    
    /**
     * Fetches the current advertising ID and caches it.
     * 
     * @param context context used to query Google Play services
     * @return Advertising ID string, or empty string if unavailable
     */
    fun fetchAdId(context: Context): String {
        var result: String? = ""
        
        try {
            // Play services forbids this call on the main thread. Any exception, including that
            // one, leaves result empty and the cached id unchanged.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
            // The cache takes the raw id even when the check below rejects it. Only the return
            // value is normalised to "".
            setAdId(adInfo.id)
            result = adInfo.id
        } catch (e: Exception) {
            // Leave the result empty
        }
        
        // Missing ids and the literal "null" count as unavailable
        if (result.isNullOrEmpty() || result == "null" || result == "NULL" || result == "Null") {
            return ""
        }
        
        return result
    }
}
