/*
 * Room writes to quick_info, plus lookups by content or shortcut. Each update names its row by id
 * and leaves the other columns as they were.
 */
package com.lorrelix.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.lorrelix.api.model.QuickInfo

/** Writes of the quick texts. */
@Dao
interface QuickDao {
    @Insert
    fun insert(quickInfo: QuickInfo)

    @Query("UPDATE quick_info SET content = :content, shortCut = :shortCut, timeStamp = :timeStamp WHERE id = :id")
    fun update(content: String?, shortCut: String?, timeStamp: Long, id: Int)

    /**
     * A null argument binds as SQL NULL, and "content = NULL" is never true, so a null content
     * gives a null result.
     */
    @Query("SELECT * FROM quick_info WHERE content = :content LIMIT 1")
    fun getByContent(content: String?): QuickInfo?

    @Query("SELECT * FROM quick_info WHERE shortCut = :shortCut LIMIT 1")
    fun getByShortCut(shortCut: String?): QuickInfo?

    @Query("UPDATE quick_info SET timeStamp = :timeStamp WHERE id = :id")
    fun updateTimeStamp(timeStamp: Long, id: Int)

    @Delete
    fun delete(list: List<QuickInfo>)
}
