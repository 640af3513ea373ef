/*
 * Room reads of quick_info, newest timeStamp first. listAll returns LiveData and getAll returns a
 * list at once.
 */
package com.lorrelix.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import com.lorrelix.api.model.QuickInfo

/** Reads of the quick texts, newest first. */
@Dao
interface QuickInfoDao {
    @Query("SELECT * FROM quick_info ORDER BY timeStamp DESC")
    fun listAll(): LiveData<List<QuickInfo>>

    @Query("SELECT * FROM quick_info ORDER BY timeStamp DESC")
    fun getAll(): List<QuickInfo>
}
