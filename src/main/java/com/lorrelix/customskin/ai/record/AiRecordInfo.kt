/*
 * Holds one row of the AI record list, either a task title or a result image. It reports its row
 * kind to the multi-type adapter through getItemType.
 */
package com.lorrelix.customskin.ai.record

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.util.Objects

class AiRecordInfo : MultiItemEntity {
    var url: String? = null
    var taskId: String? = null
    var styleId: String? = null
    var type: Int = TYPE_ITEM
    var time: String? = null
    var name: String? = null
    var isAi: Boolean = false

    override fun getItemType(): Int {
        return type
    }

    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_TITLE = 1
    }

    /**
     * styleId and isAi are not compared, so rows that differ only in those fields count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AiRecordInfo) return false
        if (type != other.type) {
            return false
        } else if (taskId != other.taskId) {
            return false
        } else if (url != other.url) {
            return false
        } else if (time != other.time) {
            return false
        } else if (name != other.name) {
            return false
        }
        return true
    }

    /**
     * Hashes the same five fields that equals compares, so equal rows always get equal hashes.
     */
    override fun hashCode(): Int {
        return Objects.hash(type, taskId, url, time, name)
    }


}
