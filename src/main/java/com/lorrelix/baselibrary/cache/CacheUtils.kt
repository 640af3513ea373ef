package com.lorrelix.baselibrary.cache

import retrofit2.Call

/** Server calls answered from a CacheBase when it may be read and holds an answer. */
object CacheUtils {

    class Cached<T>(val value: T)

    /** The answer kept for the cache, or null when there is none or it does not read. */
    @JvmStatic
    fun <T> get(cache: CacheBase<T>): Cached<T>? = cache.read()?.let { Cached(it) }

    /**
     * The kept answer when the cache may be read and has one; else the call's answer, kept when
     * it succeeded; null when it failed and nothing is kept.
     */
    @JvmStatic
    fun <T> fetchWithCache(call: Call<T>, cache: CacheBase<T>): T? {
        if (cache.readCache) {
            cache.read()?.let { return it }
        }
        val response = try {
            call.execute()
        } catch (e: Exception) {
            null
        }
        val body = response?.body()
        if (response?.isSuccessful == true && body != null) {
            if (cache.writeCache) {
                cache.write(body)
            }
            return body
        }
        return cache.read()
    }
}
