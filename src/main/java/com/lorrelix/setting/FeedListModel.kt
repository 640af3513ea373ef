/*
 * Keeps the saved feedback entries for a settings screen and lets the user flag entries and delete
 * them. The list loads once in init: FeedbackDbHelper is queried on the IO dispatcher and the
 * result is set on feedList back in viewModelScope. Each item's delete flag holds the selection.
 * clearSelection resets the flags, updateSelectionState derives hasSelected from them, and
 * performDelete removes the flagged rows and then reloads the whole list.
 */
package com.lorrelix.setting

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorrelix.api.model.FeedListItem
import com.lorrelix.baseapp.BaseApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedListModel: ViewModel() {
    val feedList = MutableLiveData<List<FeedListItem>>()
    val deleting = MutableLiveData<Boolean>(false)
    val hasSelected = MutableLiveData<Boolean>(false)

    /**
     * Runs once per ViewModel instance. If the query throws, feedList keeps no value and its
     * observers receive nothing.
     */
    init {
        viewModelScope.launch {
            try {
                val list = withContext(Dispatchers.IO) {
                    val helper = FeedbackDbHelper(BaseApp.appContext)
                    val db = helper.writableDatabase
                    helper.queryFeedbacks(db)
                }
                feedList.value = list
            } catch (e: Exception) {
                // Loading failures are ignored
            }
        }
    }

    /**
     * The flags are changed in place and feedList is not reassigned, so feedList observers are not
     * notified and hasSelected keeps its last value.
     */
    fun clearSelection() {
        feedList.value?.let {
            it.forEach {
                it.delete = false
            }
        }
        this@FeedListModel.deleting.value = false
    }

    fun performDelete() {
        viewModelScope.launch {
            try {
                val list = withContext(Dispatchers.IO) {
                    val helper = FeedbackDbHelper(BaseApp.appContext)
                    val delList = ArrayList<FeedListItem>()
                    feedList.value?.let {
                        it.forEach {
                            if (it.delete) {
                                delList.add(it)
                            }
                        }
                    }
                    // The delete call is skipped when nothing is flagged, but the list is
                    // re-queried either way.
                    if (delList.isNotEmpty()) {
                        helper.deleteFeedbacks(helper.writableDatabase, delList)
                    }
                    helper.queryFeedbacks(helper.writableDatabase)
                }
                // These run only when the delete and query succeed; on an exception, deleting
                // keeps its current value.
                feedList.value = list
                deleting.value = false
            } catch (e: Exception) {
                // Deletion failures are ignored
            }
        }
    }

    /**
     * For example, three items with only the second flagged give true, and an empty or missing
     * list gives false.
     */
    fun updateSelectionState() {
        var selected = false
        feedList.value?.let {
            it.forEach {
                if (it.delete) {
                    selected = true
                }
            }
        }
        hasSelected.value = selected
    }
}
