/*
 * Room access to paste_info. Entries are read by time descending, either as LiveData or as a list
 * at once, and can be counted, found by exact content, deleted, or rewritten in place by id.
 */
package com.lorrelix.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import com.lorrelix.api.model.PasteInfo

/** The clipboard entries, newest first. */
@Dao
interface PasteDao {
    @Query("SELECT * FROM paste_info ORDER BY time DESC")
    fun getAll(): LiveData<List<PasteInfo>>

    @Query("SELECT * FROM paste_info ORDER BY time DESC")
    fun getAllNow(): List<PasteInfo>

    @Insert
    fun insert(info: PasteInfo)

    @Query("SELECT COUNT(*) FROM paste_info")
    fun count(): Int

    @Query("SELECT * FROM paste_info WHERE content = :content LIMIT 1")
    fun findByContent(content: String): PasteInfo?

    @Delete
    fun delete(info: PasteInfo)

    @Query("UPDATE paste_info SET content = :content, time = :time WHERE id = :id")
    fun update(id: Int, content: String, time: Long)
}
