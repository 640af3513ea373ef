/*
 * Room database with three entity tables, reached through one shared instance built on first use.
 * getDatabase only forwards to getInstance. quickDao and quickInfoDao both work on quick_info, one
 * for writes and lookups, the other for ordered reads.
 */
package com.lorrelix.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.lorrelix.api.model.GifInfo
import com.lorrelix.api.model.PasteInfo
import com.lorrelix.api.model.QuickInfo

/** The app's database: recent GIFs, clipboard entries and quick texts. */
@Database(entities = [GifInfo::class, PasteInfo::class, QuickInfo::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun gifDao(): GifDao
    abstract fun pasteDao(): PasteDao
    abstract fun quickDao(): QuickDao
    abstract fun quickInfoDao(): QuickInfoDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            // The second null check, inside the lock, stops two threads that both saw null from
            // building two databases. The application context keeps the instance from holding an
            // activity.
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "app_database")
                .build().also { instance = it }
        }

        @JvmStatic
        fun getDatabase(context: Context): AppDatabase = getInstance(context)
    }
}
