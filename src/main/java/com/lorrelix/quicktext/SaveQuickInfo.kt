/*
 * Writes a quick-text entry through the quick DAO, choosing between insert and update by comparing
 * it with the previously loaded row.
 */
package com.lorrelix.quicktext

import android.text.TextUtils
import com.lorrelix.api.model.QuickInfo
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.data.AppDatabase

// Updates the stored entry when the shortcut is unchanged or missing, otherwise inserts the entry as new.
internal suspend fun saveQuickInfo(dbData: QuickInfo?, quickInfo: QuickInfo) {
    // With no stored row, the entry is inserted as a new record.
    if (dbData == null) {
        AppDatabase.getInstance(BaseApp.mContext).quickDao().insert(quickInfo)
    } else {
        if (TextUtils.isEmpty(dbData.shortCut)) {
            quickInfo.id = dbData.id
            AppDatabase.getInstance(BaseApp.mContext).quickDao().update(quickInfo.content, quickInfo.shortCut, quickInfo.timeStamp, quickInfo.id)
        } else {
            // A null new shortcut keeps the stored content and shortcut, and only the timestamp is
            // refreshed.
            if (quickInfo.shortCut == null) {
                AppDatabase.getInstance(BaseApp.mContext).quickDao().update(dbData.content, dbData.shortCut, quickInfo.timeStamp, dbData.id)
            } else {
                // A matching shortcut reuses the stored id so that row is overwritten, while a
                // different shortcut adds a second row.
                if (quickInfo.shortCut.equals(dbData.shortCut)) {
                    quickInfo.id = dbData.id
                    AppDatabase.getInstance(BaseApp.mContext).quickDao().update(quickInfo.content, quickInfo.shortCut, quickInfo.timeStamp, quickInfo.id)
                } else {
                    AppDatabase.getInstance(BaseApp.mContext).quickDao().insert(quickInfo)
                }
            }
        }
    }
}
