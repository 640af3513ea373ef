/*
 * Loads AI generation records on the IO dispatcher, flattens them into title and image rows, and
 * publishes the list through records. Deleting a row removes its task by taskId, then reloads the
 * whole list.
 */
package com.lorrelix.customskin.ai.record

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorrelix.api.model.AiResultBean
import com.lorrelix.customskin.ai.AiRecordUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AiRecordModel: ViewModel() {
    val records = MutableLiveData<List<AiRecordInfo>>()

    val loading = MutableLiveData(false)

    /**
     * id is a position in the current records list, not a task id. An out-of-range position or a
     * list that has not loaded yet does nothing.
     */
    fun deleteRecord(id: Int) {
        val lists = records.value
        if (lists == null || id < 0 || id >= lists.size) {
            return
        }
        // Title and image rows both carry the task id, so deleting any row of a task removes the
        // whole task.
        lists[id].taskId?.let {
            AiRecordUtil.getInstance().deleteRecord(it)
        }
        fetchData()
    }

    fun fetchData() {
        viewModelScope.launch(Dispatchers.IO) {
            val beans = AiRecordUtil.getInstance().getRecords()
            val list = convertRecords(beans)
            // postValue is used because this coroutine runs off the main thread.
            records.postValue(list)
        }
    }

    // Each task becomes a title row followed by one row per result image
    private fun convertRecords(beans: List<AiResultBean>): MutableList<AiRecordInfo> {
        val lists = mutableListOf<AiRecordInfo>()
        beans.forEach {
            val titleInfo = AiRecordInfo().apply {
                time = it.time
                taskId = it.task_id
                styleId = it.styleId
                name = it.name
                type = AiRecordInfo.TYPE_TITLE
            }
            lists.add(titleInfo)
            // Image rows get no time or name. A task with three infos yields four rows, and one
            // with null infos yields only its title.
            it.infos?.forEach { resultInfo ->
                val info = AiRecordInfo().apply {
                    url = resultInfo.url
                    taskId = it.task_id
                    styleId = it.styleId
                    isAi = resultInfo.isAi
                }
                lists.add(info)
            }
        }
        return lists
    }
}
