package com.lorrelix.puick.paste

import com.lorrelix.api.model.PasteInfo
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.baselibrary.utils.EventTracker
import com.lorrelix.data.AppDatabase
import com.lorrelix.data.DbDispatchers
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
