/*
 * Builds paths for online dictionary files in an onlineDict folder and extracts the host from a
 * URL.
 */
package com.lorrelix.util

import android.content.Context
import java.io.File

object OnlineDictUtils {
fun extractHost(url: String): String {
    return try {
        val i = url.indexOf("//")
        val start = if (i < 0) 0 else i + 2
        url.substring(start, url.indexOf("/", start))
    } catch (e: Exception) {
        ""
    }
}

@JvmStatic
fun getOnlineDictDir(ctx: Context): File {
    // The directory is created if it is missing.
    var dir = File((ctx.filesDir ?: ctx.cacheDir), "onlineDict")
    if (!dir.exists()) {
        dir.mkdirs()
    }
    return dir
}

@JvmStatic
fun getOnlineDictPath(ctx: Context, dictName: String): String {
    return getOnlineDictDir(ctx).absolutePath + File.separator + dictName
}
}
