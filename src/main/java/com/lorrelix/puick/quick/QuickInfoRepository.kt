/*
 * Exposes a live list of every quick-info row from the app database; the property is null if that
 * lookup throws.
 */
package com.lorrelix.puick.quick

import androidx.lifecycle.LiveData
import com.lorrelix.api.model.QuickInfo
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.data.AppDatabase

class QuickInfoRepository {
    val quickInfos: LiveData<List<QuickInfo>>? = try {
        AppDatabase.getInstance(BaseApp.mContext).quickInfoDao().listAll()
    } catch (e: Exception) {
        null
    }
}
