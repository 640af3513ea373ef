package com.lorrelix.puick.paste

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
