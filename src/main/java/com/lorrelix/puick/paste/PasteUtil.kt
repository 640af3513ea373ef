package com.lorrelix.puick.paste

import com.lorrelix.api.model.PasteInfo
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.data.AppDatabase
import com.lorrelix.data.DbDispatchers
import java.util.function.Consumer
import kotlinx.coroutines.launch

/** The clipboard history's part of the daily report: how many pastes it keeps. */
fun report(eventName: String) {
    AppScope.launch(DbDispatchers.dispatcher()) {
        val count = AppDatabase.getInstance(BaseApp.mContext).pasteDao().count()
        EventTracker(BaseApp.mContext).withEvent(eventName).put("paste_count", count.toString()).send()
    }
}

/** A text as the history keeps it: without the blank space around it. */
fun processPasteText(text: String): String = text.trim()

/** A copied text joins the history as its newest entry; a text already kept moves to the top. */
fun savePaste(text: String?) {
    val content = processPasteText(text ?: return)
    if (content.isEmpty()) return
    AppScope.launch(DbDispatchers.dispatcher()) {
        val dao = AppDatabase.getInstance(BaseApp.mContext).pasteDao()
        val old = dao.findByContent(content)
        if (old != null) {
            dao.update(old.id, content, System.currentTimeMillis())
        } else {
            dao.insert(PasteInfo(content = content, time = System.currentTimeMillis(), pasteFlag = true, freeFlag = true))
        }
    }
}

/** Hands the stored clipboard entries to the backup; runs on the caller's (background) thread. */
fun fetchPasteList(callback: Consumer<List<PasteInfo>>) {
    callback.accept(AppDatabase.getInstance(BaseApp.mContext).pasteDao().getAllNow())
}

/** Puts backed-up clipboard entries back; one with the same text is kept as it is. */
fun restorePasteList(list: List<PasteInfo>) {
    AppScope.launch(DbDispatchers.dispatcher()) {
        val dao = AppDatabase.getInstance(BaseApp.mContext).pasteDao()
        for (info in list) {
            if (dao.findByContent(info.content) == null) {
                // Ids in a backup belong to another install.
                info.id = 0
                dao.insert(info)
            }
        }
    }
}
