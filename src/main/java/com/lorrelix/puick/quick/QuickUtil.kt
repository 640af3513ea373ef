package com.lorrelix.puick.quick

import androidx.lifecycle.LiveData
import com.lorrelix.api.model.QuickInfo
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.data.AppDatabase
import com.lorrelix.data.DbDispatchers
import com.lorrelix.quicktext.saveQuickInfo
import com.lorrelix.util.QuickTextCache
import java.util.function.Consumer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The quick texts as the database holds them. Observed for good from its first read (on the main
 * thread), so its value follows the table for the keyboard's shortcut lookups. Null when the
 * database cannot be opened.
 */
val quickInfoLiveData: LiveData<List<QuickInfo>>? by lazy {
    QuickInfoRepository().quickInfos?.apply { observeForever { } }
}

/** Moves the quick texts of the old cache file (QuickTextCache) into the table, then drops the file. */
suspend fun syncQuickInfos() {
    val texts = QuickTextCache.loadLocalTexts() ?: return
    val dao = AppDatabase.getInstance(BaseApp.mContext).quickDao()
    for (text in texts) {
        if (!text.content.isNullOrEmpty()) {
            saveQuickInfo(dao.getByContent(text.content), QuickInfo(text.shortCut, text.content))
        }
    }
    QuickTextCache.clearCache()
}

/** Opens the quick-text list on the main thread before a screen reads it. */
suspend fun prepareQuickUtil() {
    withContext(Dispatchers.Main.immediate) { quickInfoLiveData }
}

/** Hands the stored quick texts to the backup; runs on the caller's (background) thread. */
fun fetchQuickList(callback: Consumer<List<QuickInfo>>) {
    callback.accept(AppDatabase.getInstance(BaseApp.mContext).quickInfoDao().getAll())
}

/** Puts backed-up quick texts back, each matched by its content as the editor saves it. */
fun restoreQuickList(list: List<QuickInfo>) {
    AppScope.launch(DbDispatchers.dispatcher()) {
        val dao = AppDatabase.getInstance(BaseApp.mContext).quickDao()
        for (info in list) {
            // Ids in a backup belong to another install.
            info.id = 0
            saveQuickInfo(dao.getByContent(info.content), info)
        }
    }
}
