/*
 * Tells the list differ whether two AI record rows match, using AiRecordInfo.equals for both the
 * item check and the content check.
 */
package com.lorrelix.customskin.ai.record

import com.chad.library.adapter.base.diff.BaseQuickDiffCallback

class AiRecordDiffCallback(newList: List<AiRecordInfo>) : BaseQuickDiffCallback<AiRecordInfo>(newList) {
    /**
     * equals also compares url, time and name, so an edited row counts as a different item rather
     * than a changed one.
     */
    override fun areItemsTheSame(oldItem: AiRecordInfo, newItem: AiRecordInfo): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: AiRecordInfo, newItem: AiRecordInfo): Boolean {
        return oldItem == newItem
    }
}
