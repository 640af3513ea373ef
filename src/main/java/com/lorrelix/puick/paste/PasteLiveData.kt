/*
 * Holds the paste DAO's getAll LiveData, fetched once at construction; if fetching throws, the
 * error is swallowed and getPasteList returns null, so callers must check.
 */
package com.lorrelix.puick.paste

import androidx.lifecycle.LiveData
import com.lorrelix.api.model.PasteInfo
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.data.AppDatabase

class PasteLiveData {

    private val pasteList: LiveData<List<PasteInfo>>?

    init {
        pasteList = try {
            AppDatabase.getInstance(BaseApp.mContext).pasteDao().getAll()
        } catch (ignore: Exception) {
            null
        }
    }

    fun getPasteList(): LiveData<List<PasteInfo>>? = pasteList

}
