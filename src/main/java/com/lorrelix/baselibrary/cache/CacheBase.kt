package com.lorrelix.baselibrary.cache

import android.content.Context
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * A server answer kept under key in the app's files: readCache lets a request answer from it,
 * writeCache stores each new answer. The subclass names the answer's type T.
 */
open class CacheBase<T>(
    val context: Context,
    val key: String,
    val readCache: Boolean = true,
    val writeCache: Boolean = true,
) {
    /** T as the subclass gives it, for reading the stored JSON back. */
    val type: Type
        get() = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
}
