package com.lorrelix.baselibrary.cache

import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * One cached server answer, kept as JSON under the app's cache folder by key. readCache: an answer
 * kept earlier may be used; writeCache: a fresh answer is kept. The answer's type is the type
 * argument a subclass gives.
 */
open class CacheBase<T>(
    val context: Context,
    val key: String,
    val readCache: Boolean = true,
    val writeCache: Boolean = true
) {
    private val file: File get() = File(File(context.cacheDir, "api_cache"), key)

    val type: Type
        get() = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]

    /** The answer kept under the key, or null. */
    fun read(): T? = try {
        if (file.isFile) Gson().fromJson<T>(file.readText(), type) else null
    } catch (e: Exception) {
        null
    }

    fun write(value: T) {
        try {
            file.parentFile?.mkdirs()
            file.writeText(Gson().toJson(value))
        } catch (ignored: Exception) {
        }
    }
}
