package com.lorrelix.baselibrary.cache

import com.lorrelix.baselibrary.utils.JsonUtil
import retrofit2.Call
import java.io.File

/** Server answers cached as JSON files under filesDir/cache_api (see CacheBase). */
object CacheUtils {

    class Cached<T>(val value: T)

    private fun file(cache: CacheBase<*>) = File(File(cache.context.filesDir, "cache_api"), cache.key)

    /** The stored answer, or null when there is none or it does not read. */
    @JvmStatic
    fun <T> get(cache: CacheBase<T>): Cached<T>? {
        val file = file(cache)
        if (!file.exists()) return null
        return try {
            val value: T? = JsonUtil.getInstance().fromJson(file.readText(), cache.type)
            value?.let { Cached(it) }
        } catch (e: Exception) {
            null
        }
    }

    /** The stored answer when the cache may be read, else the call's answer (stored when allowed). */
    @JvmStatic
    fun <T> request(call: Call<T>, cache: CacheBase<T>): T? {
        if (cache.readCache) {
            get(cache)?.let { return it.value }
        }
        val body = call.execute().body() ?: return null
        if (cache.writeCache) {
            val file = file(cache)
            file.parentFile?.mkdirs()
            file.writeText(JsonUtil.getInstance().toJson(body))
        }
        return body
    }
}
