/*
 * Keeps a newest-first list of GIF file paths, capped at MAX_SIZE. The list is stored in
 * preferences as one separator-joined string and reloaded from there whenever the in-memory list
 * is empty. Every change goes through save, which rewrites the stored string and then calls
 * refresh on each registered listener. GIFs are copied into the gif_recent folder under the
 * expression directory so that entries can outlive their albums. onAlbumsDeleted repoints affected
 * paths into that folder, and addRecent deletes trimmed-off files only when they live there.
 */
package com.lorrelix.pic.expression

import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.FileUtils
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.pic.model.Gif
import com.lorrelix.pic.model.GifAlbum
import com.lorrelix.pic.util.ExpressionFileUtil
import java.io.File
import java.util.ArrayList
import java.util.LinkedList

object GifRecent {
    const val RECENT_FOLDER = "gif_recent"
    private const val SEPARATOR = "*&*#"
    /**
     * Notified synchronously from save, in registration order; a listener added twice is refreshed
     * twice.
     */
    private val listeners = ArrayList<Refreshable>()

    private const val MAX_SIZE = 100
    /**
     * Index 0 is the newest entry; addRecent removes an existing copy before inserting, so
     * re-adding a path moves it to the front.
     */
    private val recentPaths = LinkedList<String>()

    /**
     * Empty segments are skipped, so a missing preference loads no entries.
     */
    init {
        if (recentPaths.isEmpty()) {
            val saved = PrefsUtils.getString("RECENT_GIFS", "")
            val split = saved.split(SEPARATOR)
            for (s in split) {
                if (s.isNotEmpty()) {
                    recentPaths.add(s)
                }
            }
        }
    }

    /**
     * Defaults to the recent folder name and is written to preferences on every assignment.
     */
    var lastSelected: String = PrefsUtils.getString("LAST_SELECTED_GIFS", RECENT_FOLDER)
        set(value) {
            field = value
            PrefsUtils.putString("LAST_SELECTED_GIFS", value)
        }

    private fun save() {
        val builder = StringBuilder()
        var i = 0
        for (p in recentPaths) {
            builder.append(p)
            // The separator goes only between entries, so a one-path list is stored as the bare
            // path.
            if (i < recentPaths.size - 1) {
                builder.append(SEPARATOR)
            }
            i++
        }
        PrefsUtils.putString("RECENT_GIFS", builder.toString())
        for (l in listeners) {
            l.refresh()
        }
    }

    fun addListener(ob: Refreshable) {
        listeners.add(ob)
    }

    fun addRecent(add: Gif) {
        recentPaths.remove(add.file.absolutePath)
        recentPaths.add(0, add.file.absolutePath)
        // Each call adds one path, so at most one entry is trimmed: with 101 entries the loop runs
        // only for index 100, the oldest.
        if (recentPaths.size > MAX_SIZE) {
            //永久删除超出的gif
            for (i in recentPaths.size-1 downTo MAX_SIZE){
                val s = recentPaths.removeAt(i)
                val removed = File(s)
                if (removed.exists()){
                    val wDir = ExpressionFileUtil.getExpressionDir(BaseApp.context)
                    //只删gif_recent目录下的
                    if (File(wDir,RECENT_FOLDER) == removed.parentFile){
                        FileUtils.deleteDir(removed)
                    }
                }
            }
        }
        save()
    }

    /**
     * Drops every listener; later saves notify nobody until addListener is called again.
     */
    fun clearListeners() {
        listeners.clear()
    }


    /**
     * Returns the file named fileName inside the gif_recent folder, or null when the source is
     * null or the copy throws. It does not add the path to the list; addRecent is a separate step.
     */
    fun saveToRecent(fileName: String, file: File?): File? {
        if (file == null) {
            return null
        }
        val wDir = ExpressionFileUtil.getExpressionDir(BaseApp.context)
        val dir = File(wDir, RECENT_FOLDER)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        //重名则不用新文件，减少存储
        val out = File(dir, fileName)
        val result = if (!out.exists()) runCatching { FileUtils.copyFile(file, out) }.isSuccess else true
        return if (result) out else null
    }

    /**
     * Must run before the album folders are deleted, because it lists their files; a folder that
     * is already gone yields null from listFiles and is skipped.
     */
    fun onAlbumsDeleted(deleteList: List<GifAlbum>) {
        var changed = false
        val wDir = ExpressionFileUtil.getExpressionDir(BaseApp.context)
        val dir = File(wDir, RECENT_FOLDER)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        for (a in deleteList) {
            val albumDir = File(wDir, a.name)
            val listFiles = albumDir.listFiles()
            if (listFiles != null) {
                for (f in listFiles) {
                    val filePath = f.absolutePath
                    if (recentPaths.contains(filePath)) {
                        //表情被删，但是recent列表中有他们，就把他们转移到recent文件夹
                        val targetFile = File(dir, f.name)
                        val result = runCatching { FileUtils.copyFile(f, targetFile) }.isSuccess
                        // Replacing at the same index keeps the entry's place in the recency
                        // order: a path at index 3 becomes the gif_recent copy at index 3.
                        val idx = recentPaths.indexOf(filePath)
                        if (result) {
                            recentPaths[idx] = targetFile.absolutePath
                        } else {
                            //图片移动失败，删除此表情
                            recentPaths.removeAt(idx)
                        }
                        changed = true
                    }
                }
            }
        }
        // Preferences and listeners are touched only if some recent path was moved or dropped.
        if (changed) {
            save()
        }
    }

    /**
     * An empty list returns without saving, so listeners are not refreshed.
     */
    fun removePaths(paths: List<String>) {
        if (paths.isNotEmpty()) {
            recentPaths.removeAll(paths)
            save()
        }
    }

    /**
     * Checks only the in-memory paths, so it can return false while recentGifs returns nothing
     * because every file is missing.
     */
    fun isEmpty(): Boolean {
        return recentPaths.isEmpty()
    }

    val recentGifs: List<Gif>
        get() {
            // Reloads from preferences when the list is empty, as the init block does.
            if (recentPaths.isEmpty()){
                val saved = PrefsUtils.getString("RECENT_GIFS", "")
                val split = saved.split(SEPARATOR)
                for (s in split) {
                    if (s.isNotEmpty()) {
                        recentPaths.add(s)
                    }
                }
            }
            val result = ArrayList<Gif>()
            for (p in recentPaths) {
                if (p.isEmpty()) continue
                val file = File(p)
                // Missing files are skipped, but their paths stay in the list and in preferences.
                if (file.exists()) {
                    result.add(Gif(file))
                }
            }
            return result
        }

    // Recent count rounded up to the next multiple of 10, at most MAX_SIZE
    val capacity: Int
        get() {
            val size = recentPaths.size
            // For example, 0 entries still gives 10, and 95 gives MAX_SIZE.
            return when (size) {
                in 0..10 -> 10
                in 11..20 -> 20
                in 21..30 -> 30
                in 31..40 -> 40
                in 41..50 -> 50
                in 51..60 -> 60
                in 61..70 -> 70
                in 71..80 -> 80
                in 81..90 -> 90
                else -> MAX_SIZE
            }
        }

    /**
     * Removes one matching registration; removing a listener that was never added does nothing.
     */
    fun removeListener(ob: Refreshable) {
        listeners.remove(ob)
    }
}
