package com.lorrelix.quicktext

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.lorrelix.api.model.QuickInfo
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.data.AppDatabase
import com.lorrelix.data.DbDispatchers
import com.lorrelix.puick.quick.quickInfoLiveData
import kotlinx.coroutines.launch

/** The quick-text list of the sort screen; writes go through the database thread and outlive the screen. */
class QuickTextSortVM : ViewModel() {

    fun quickInfos(): LiveData<List<QuickInfo>>? = quickInfoLiveData

    fun deleteQuickInfos(list: List<QuickInfo>) {
        val items = ArrayList(list)
        AppScope.launch(DbDispatchers.dispatcher()) {
            AppDatabase.getInstance(BaseApp.mContext).quickDao().delete(items)
        }
    }

    /** The list is read newest first, so the order is kept by giving the first row the latest time. */
    fun saveOrder(list: List<QuickInfo>) {
        val items = ArrayList(list)
        AppScope.launch(DbDispatchers.dispatcher()) {
            val dao = AppDatabase.getInstance(BaseApp.mContext).quickDao()
            val now = System.currentTimeMillis()
            items.forEachIndexed { i, info -> dao.updateTimeStamp(now - i, info.id) }
        }
    }
}
