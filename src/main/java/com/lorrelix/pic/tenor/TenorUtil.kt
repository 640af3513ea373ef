/*
 * Collects the Tenor API endpoints and query-parameter builders. It keeps a recent-search history
 * of at most MAX_RECENT_SEARCHES terms in one preference string joined by "@#$", and the history
 * functions read, rewrite and save the whole string on every change. It also keeps a capped GIF
 * table through the gif DAO, deleting rows past the cap before adding each new one, either in the
 * caller's coroutine or in AppScope on the database dispatcher.
 */
package com.lorrelix.pic.tenor

import com.lorrelix.api.model.GifInfo
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.data.AppDatabase
import com.lorrelix.data.DbDispatchers
import com.lorrelix.ime.SoftKeyboard
import kotlinx.coroutines.launch

object TenorUtil {

    const val BASE_URL = "https://api.tenor.com/v1/"
    const val API_KEY = "YOUR_TENOR_API_KEY"

    const val TRENDING_TERMS_URL = BASE_URL + "trending_terms/"
    const val SEARCH_URL = BASE_URL + "search/"
    const val SEARCH_SUGGESTIONS_URL = BASE_URL + "search_suggestions/"

    const val MAX_RECENT_SEARCHES = 5

    const val MAX_CACHED_GIFS = 99

    /**
     * Returns a new map on every call, so callers can add request-specific parameters without
     * affecting other requests.
     */
    fun buildBaseParams(): MutableMap<String, String> {
        return mutableMapOf<String, String>().apply {
            put("key", API_KEY)
            put("media_filter", "minimal")
            put("contentfilter", "medium")
        }
    }

    fun buildLocaleParams(): MutableMap<String, String> {
        return mutableMapOf<String, String>().apply {
            put("key", API_KEY)
            val locale = SoftKeyboard.getInstance().getLocale()
            put("locale", locale)
        }
    }

    fun getRecentSearches(): List<String> {
        val result: String = PrefsUtils.getString("RECENT_TENOR_SEARCH", "")
        // With nothing stored, splitting the empty string gives one empty entry rather than an
        // empty list.
        return result.split("@#$")
    }

    fun removeRecentSearch(word: String) {
        val result = PrefsUtils.getString("RECENT_TENOR_SEARCH", "")
        val temp = result.split("@#$").toMutableList()
        if (temp.contains(word)) {
            // Only the first matching entry is removed, and the rest are rejoined in their stored
            // order.
            temp.remove(word)
        }
        if (temp.isEmpty()) {
            PrefsUtils.putString("RECENT_TENOR_SEARCH", "")
            return
        }
        var recent = temp[0]
        for (i in 1 until temp.size) {
            recent += "@#$${temp[i]}"
        }
        PrefsUtils.putString("RECENT_TENOR_SEARCH", recent)
    }


    fun addRecentSearch(word: String) {
        val recentSearch: String = PrefsUtils.getString("RECENT_TENOR_SEARCH", "")
        if (recentSearch.isEmpty()) {
            PrefsUtils.putString("RECENT_TENOR_SEARCH", word)
        } else {
            val temp = recentSearch.split("@#$").toMutableList()
            if (temp.contains(word)) {
                temp.remove(word)
            }
            // The new word goes first and at most four older entries follow. Storing a,b,c,d,e and
            // adding f gives f,a,b,c,d, while adding c moves it to the front as c,a,b,d,e.
            var recent = word
            for ((index, value) in temp.withIndex()) {
                if (index < MAX_RECENT_SEARCHES - 1)
                    recent += "@#$$value"
            }
            PrefsUtils.putString("RECENT_TENOR_SEARCH", recent)
        }
    }

    /**
     * Moves the GIFs stored in the "RECENT_IMAGE" preference ("~"-separated)
     * into the gif table and clears the preference.
     */
    @JvmStatic
    fun migrateRecentImages() {
        val recentString: String = PrefsUtils.getString("RECENT_IMAGE", "")
        if (recentString.isEmpty()) return
        val urls = recentString.split("~")
        val newEntries = urls.map { url ->
            GifInfo(url = url, width = 9, height = 7, timeStamp = System.currentTimeMillis())
        }
        // launch returns at once, so the preference below is cleared while the insert may still be
        // running.
        AppScope.launch(DbDispatchers.dispatcher()) {
            AppDatabase.getInstance(BaseApp.mContext).gifDao().insertAll(newEntries)
        }
        PrefsUtils.putString("RECENT_IMAGE", "")
    }

    /**
     * Insert a GIF into the gif cache, dropping entries beyond MAX_CACHED_GIFS.
     */
    suspend fun insertGif(gifInfo: GifInfo) {
        val dao = AppDatabase.getInstance(BaseApp.mContext).gifDao()
        val list = dao.getAll()
        // Rows at index 99 and beyond, in getAll order, are deleted before the insert. With 100
        // rows stored, one is removed and the table ends at 100 again.
        list.forEachIndexed { index, gifInfo ->
            if (index >= MAX_CACHED_GIFS) {
                dao.deleteById(gifInfo.id)
            }
        }
        dao.insert(gifInfo)
    }

    /**
     * Insert a GIF from URL into the cache.
     * Fire-and-forget -- launches a coroutine internally.
     */
    fun insertGifFromUrl(url: String) {
        // Uses the same fixed width and height as migrated entries, stamped with the current time.
        val gifInfo = GifInfo(url = url, width = 9, height = 7, timeStamp = System.currentTimeMillis())
        insertGifAsync(gifInfo)
    }

    /**
     * Insert a GifInfo from a coroutine launched in AppScope.
     */
    fun insertGifAsync(gifInfo: GifInfo) {
        // Does the same trim-then-insert as insertGif, but the caller returns before it finishes.
        AppScope.launch(DbDispatchers.dispatcher()) {
            val dao = AppDatabase.getInstance(BaseApp.mContext).gifDao()
            val list = dao.getAll()
            list.forEachIndexed { index, info ->
                if (index >= MAX_CACHED_GIFS) {
                    dao.deleteById(info.id)
                }
            }
            dao.insert(gifInfo)
        }
    }
}
