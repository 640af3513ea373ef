/*
 * Keeps a saved display order for pictures in three custom categories and compares file names by
 * it. saveSortOrder turns a list's current order into descending weights keyed by file name, and
 * writes them to prefs as JSON and into the in-memory map. getCacheByType returns that map,
 * reading prefs only while it is empty, and compareByOrder sorts with it. Type 2 and type 4 each
 * have their own map and prefs key, and every other type shares the image editor one.
 */
package com.lorrelix.pic.util

import com.google.gson.reflect.TypeToken
import com.lorrelix.baselibrary.utils.JsonUtil
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.customskin.ai.AiSkinConfig
import com.lorrelix.pic.model.GridImageItem

/**
 * 自定义分类下的gif和表情按保存的顺序排序的通用方法
 */
//key 表示pic的名称，value 表示排序的值
private var makerTypeCache = mapOf<String, Long>()
private var faceEmojiCache = mapOf<String, Long>()
private var imageEditorCache = mapOf<String, Long>()


/**
 * 缓存项排序表
 */
private fun getCacheByType(type: Int): Map<String, Long> {
    val cache = when (type) {
        2 -> makerTypeCache
        4 -> faceEmojiCache
        else -> imageEditorCache
    }
    // An empty map counts as not loaded, so an empty saved order is read again from prefs on every
    // call.
    if (cache.isEmpty()) {
        val json = when (type) {
            2 -> PrefsUtils.getString("MAKER_TYPE", "")
            4 -> PrefsUtils.getString("FACE_EMOJI_TYPE", "")
            else -> PrefsUtils.getString("IMAGE_EDITOR_TYPE", "")
        }
        if (json.isEmpty()) {
            return emptyMap()
        }
        val list = JsonUtil.getGson().fromJson<Any>(json, object : TypeToken<Map<String, Long>>() {}.type)
        val v = list as Map<String, Long>
        when (type) {
            2 -> makerTypeCache = v
            4 -> faceEmojiCache = v
            else -> imageEditorCache = v
        }
        return v
    }
    return cache
}

/**
 * 保存排序规则到sp
 */
fun saveSortOrder(images: List<GridImageItem>, type: Int) {
    val order = LinkedHashMap<String, Long>()
    val length = images.size
    // Weights count down from the list size: with three items the first gets 3 and the last gets
    // 1, so every saved weight is at least 1.
    images.forEachIndexed { index, imageItem ->
        order[imageItem.getmFile().name] = (length - index).toLong()
    }
    val json = JsonUtil.getGson().toJson(order)
    val leyName = when (type) {
        2 -> {
            makerTypeCache = order
            "MAKER_TYPE"
        }
        4 -> {
            faceEmojiCache = order
            "FACE_EMOJI_TYPE"
        }
        else -> {
            imageEditorCache = order
            "IMAGE_EDITOR_TYPE"
        }
    }
    PrefsUtils.putString(leyName, json)
}

/**
 * 比较排序值
 */
fun compareByOrder(lhs: String, rhs: String, type: Int): Int {
    val head = when (type) {
        2 -> "emoji_maker_"
        4 -> "${AiSkinConfig.FACE_EMOJI_PREFIX}_"
        else -> "gif_imageEditor_"
    }
    val cache = getCacheByType(type)
    val hasCache = cache.isNotEmpty()

    //缓存中没有时从文件名解析序号，有缓存时小于100的序号按0处理
    var lVal = cache[lhs] ?: -1L
    // A name with no saved weight takes the number in its file name after the prefix and extension
    // are stripped; for example, gif_imageEditor_42.png gives 42.
    if (lVal == -1L) {
        lVal = lhs.replace(head, "")
            .replace(".png", "")
            .replace(".jpeg", "")
            .replace(".webp", "")
            .toLong()
        // When saved weights exist, parsed numbers below 100 become 0, so those items sort after
        // every saved item.
        if (hasCache && lVal < 100L) {
            lVal = 0L
        }
    }

    var rVal = cache[rhs] ?: -1L
    if (rVal == -1L) {
        rVal = rhs.replace(head, "")
            .replace(".png", "")
            .replace(".jpeg", "")
            .replace(".webp", "")
            .toLong()
        if (hasCache && rVal < 100L) {
            rVal = 0L
        }
    }
    // This sorts larger values first. Equal values give 0.
    return rVal.compareTo(lVal)
}
