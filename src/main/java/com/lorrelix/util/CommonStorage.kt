/*
 * Stores objects as JSON files in a "commonStorage" folder under the app's files directory, or its
 * cache directory if that is unavailable. Gson from JsonUtil does the conversion. Reads return
 * null for a missing file or any error. Writes go through a temporary file and a rename, and any
 * failure is dropped silently.
 */
package com.lorrelix.util

import com.lorrelix.baselibrary.utils.JsonUtil
import com.lorrelix.baseapp.BaseApp
import okio.buffer
import okio.sink
import java.io.File
import java.io.FileReader
import java.lang.reflect.Type
import java.nio.charset.Charset

object CommonStorage {

    private const val DIR_NAME = "commonStorage"

    /**
     * Creates the folder on first use and returns null only when neither base directory is
     * available.
     */
    private fun getStorageFile(fileName: String): File? {
        val baseDir = BaseApp.mContext.filesDir ?: BaseApp.mContext.cacheDir ?: return null
        val dir = File(baseDir, DIR_NAME)
        if (!dir.exists()) dir.mkdirs()
        return File(dir, fileName)
    }

    /**
     * Suited to plain classes; readObjectByType takes a full Type for generic shapes such as
     * lists.
     */
    fun <T> readObject(fileName: String, dataClass: Class<T>): T? {
        return try {
            val file = getStorageFile(fileName) ?: return null
            if (file.exists()) {
                // use closes the reader even if parsing throws, and the exception then becomes a
                // null result.
                FileReader(file).use { JsonUtil.getGson().fromJson<T>(it, dataClass) }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    fun <T> readObjectByType(fileName: String, type: Type): T? {
        return try {
            val file = getStorageFile(fileName) ?: return null
            if (file.exists()) {
                FileReader(file).use { JsonUtil.getGson().fromJson<T>(it, type) }
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    fun writeObject(fileName: String, data: Any) {
        try {
            val file = getStorageFile(fileName) ?: return
            // New JSON is written to a temporary file first, then replaces the existing file.
            val content = JsonUtil.getGson().toJson(data)
            // The temporary file sits in the same folder, so the rename stays within one
            // directory.
            val tmpFile = File(file.parentFile, file.name + ".tmp")
            val sink = tmpFile.sink().buffer()
            sink.writeString(content!!, Charset.forName("utf-8"))
            sink.flush()
            sink.close()
            // If the rename fails, the old file is deleted and the rename is tried again, so the
            // target is briefly absent between these steps.
            if (!tmpFile.renameTo(file)) {
                if (file.exists()) file.delete()
                tmpFile.renameTo(file)
            }
        } catch (e: Exception) {
        }
    }



}
