/*
 * Keeps a quick text both as a Room row and as a Parcelable. writeToParcel puts shortCut, content,
 * timeStamp and id in that order, and CREATOR reads them back in the same order, so both must
 * change together.
 */
package com.lorrelix.api.model

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/** A quick text: its content and the shortcut that types it, stored with its time and passed between screens. */
@Entity(tableName = "quick_info")
class QuickInfo(
    var shortCut: String? = null,
    var content: String? = null,
    var timeStamp: Long = System.currentTimeMillis()
) : Parcelable {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0
    /**
     * Neither stored nor parcelled, so a selection is lost on reload and after passing between
     * screens.
     */
    @Ignore
    var isSelect: Boolean = false

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(shortCut)
        dest.writeString(content)
        dest.writeLong(timeStamp)
        dest.writeInt(id)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<QuickInfo> {
        override fun createFromParcel(source: Parcel): QuickInfo =
            QuickInfo(source.readString(), source.readString(), source.readLong()).apply { id = source.readInt() }

        override fun newArray(size: Int): Array<QuickInfo?> = arrayOfNulls(size)
    }
}
