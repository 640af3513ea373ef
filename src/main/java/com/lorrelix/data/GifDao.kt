/*
 * Room access to gif_info. Both inserts replace a row that has the same primary key. Both reads
 * sort by timeStamp descending: one returns a list at once, the other a LiveData.
 */
package com.lorrelix.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.lorrelix.api.model.GifInfo

/** The recent GIFs, newest first. */
@Dao
interface GifDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(gifInfo: GifInfo)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(list: List<GifInfo>)

    /**
     * An id that matches no row deletes nothing.
     */
    @Query("DELETE FROM gif_info WHERE id = :id")
    fun deleteById(id: Int)

    @Query("SELECT * FROM gif_info ORDER BY timeStamp DESC")
    fun getAll(): List<GifInfo>

    @Query("SELECT * FROM gif_info ORDER BY timeStamp DESC")
    fun getAllLive(): LiveData<List<GifInfo>>
}
