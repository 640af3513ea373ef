package com.lorrelix.api.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A clipboard entry: its text, when it was copied, and its paste and free flags. */
@Entity(tableName = "paste_info")
data class PasteInfo(
    var content: String,
    var time: Long,
    var pasteFlag: Boolean,
    var freeFlag: Boolean
) {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
}
