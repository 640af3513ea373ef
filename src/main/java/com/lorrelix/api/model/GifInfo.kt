package com.lorrelix.api.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A GIF kept in the recent list: its file or link, its size and the time it was last sent. */
@Entity(tableName = "gif_info")
data class GifInfo(
    var url: String,
    var width: Int,
    var height: Int,
    var timeStamp: Long
) {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    var tenorId: String? = null
}
