/*
 * A ViewModel lists image files from a directory chosen by a numeric type, tracks which of them
 * are selected, deletes selected files and saves the sort order. loadLocalImage scans and sorts on
 * the IO dispatcher, restores earlier selections by file name and posts the result to allImages.
 * selectedImages is changed in place and then republished through notifySelectedImages. saveSort
 * writes the order only after setSortModified(true), and showEditToast counts down a stored
 * preference.
 */
package com.lorrelix.pic.util

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.baselibrary.utils.EventLiveData
import com.lorrelix.customskin.ai.AiSkinConfig
import com.lorrelix.pic.model.GridImageItem
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DeleteImageModel : ViewModel() {

    val loadingState = MutableLiveData(false)
    /**
     * Entries are written under loadLocalImage's integer argument but read back under its type
     * argument, so names return only when a later type equals an earlier integer.
     */
    val selectedFileNames: MutableMap<Int, List<String>> = linkedMapOf()

    /**
     * 选中的图片列表
     */
    val selectedImages =
        MutableLiveData<MutableList<GridImageItem>>(mutableListOf())
    val allImages =
        MutableLiveData<MutableList<GridImageItem>>(mutableListOf())

    val toastEvent = EventLiveData<Boolean>()

    private var sortModified = false

    /**
     * The result of File.delete() is not checked, so items leave both lists whether or not their
     * file was removed.
     */
    fun deleteSelected() {
        selectedImages.value?.forEach {
            it.getmFile().delete()
        }
        selectedImages.value?.let {
            allImages.value?.removeAll(it)
        }
        selectedImages.value?.clear()
        notifySelectedImages()
        notifyAllImages()
    }

    fun isSortModified(): Boolean {
        return sortModified
    }

    fun setSortModified(value: Boolean) {
        sortModified = value
    }

    /**
     * Saves the current allImages order off the main thread and does nothing when the list is
     * null.
     */
    private suspend fun sort(type: Int) {
        withContext(Dispatchers.IO) {
            allImages.value?.let {
                saveSortOrder(it, type)
            }
        }
    }

    /**
     * 从磁盘加载本地图片
     */
    fun loadLocalImage(type: Int, integer: Int? = null) {
        // Before a reload with an integer key, the selected names are kept under that key and the
        // live selection is emptied.
        integer?.let {
            selectedImages.value?.let { list ->
                selectedFileNames[it] = list.map { item -> item.fileName }
            }
            selectedImages.value?.clear()
        }
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so setting .value directly is allowed
            // here.
            loadingState.value = true
            val restored = mutableListOf<GridImageItem>()
            withContext(Dispatchers.IO) {
                val result = mutableListOf<GridImageItem>()
                val path = when (type) {
                    1 -> {//自定义图片目录
                        ExpressionFileUtil.getRootDir(BaseApp.context) + "/custom/"
                    }
                    2 -> {//emoji编辑
                        ExpressionFileUtil.getRootDir(BaseApp.context) + File.separator + "emoji_maker" + File.separator
                    }
                    4 -> {//ai 皮肤本地保存文件
                        AiSkinConfig.skinPath()!!
                    }
                    else -> {//gif编辑
                        ExpressionFileUtil.getRootDir(BaseApp.context) + File.separator + "gif_imageEditor" + File.separator
                    }
                }
                val rootFile = File(path)
                if (rootFile.exists()) {
                    rootFile.listFiles()?.forEach { gifFile ->
                        val fileName = gifFile.name
                        if (gifFile.isFile) {
                            // The .gif, .png and .webp files are kept for every type, and .jpeg
                            // files only for type 4.
                            if (fileName.endsWith(".gif") ||
                                fileName.endsWith(".png")
                                || fileName.endsWith(".webp")
                                || (type == 4 && fileName.endsWith(".jpeg"))
                            ) {
                                // These fixed file names are left out of the list.
                                if (("0.gif" != fileName) && ("icon.png" != fileName) && ("emoji_maker_28988323688888.png" != fileName) && ("face_emoji_28988323688888.png" != fileName) && ("gif_imageEditor_28988323688888.png" != fileName)) {
                                    result.add(
                                        GridImageItem(gifFile, false)
                                    )
                                }
                            }
                        }

                    }
                }
                // A comparator exception is only printed, and the list keeps whatever order it
                // has.
                try {
                    result.sortWith { a, b ->
                        compareByOrder(a.getmFile().name, b.getmFile().name, type)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Matches by file name and collects the matches; they join the selected list on the main thread.
                if (selectedFileNames.containsKey(type)) {
                    // A name that appears twice in the saved list adds its item to restored twice.
                    selectedFileNames[type]?.forEach { fileName->
                        result.forEach {
                            if (it.fileName.equals(fileName)) {
                                it.isSelected = true
                                restored.add(it)
                            }
                        }
                    }
                }
                // postValue is needed because this still runs on the IO dispatcher.
                allImages.postValue(result)
            }
            // Runs on the main thread after the scan. Without an integer argument, the old
            // selection was not cleared and restored items are appended to it.
            selectedImages.value?.addAll(restored)
            notifySelectedImages()
            loadingState.value = false
        }
    }

    private fun notifyAllImages() {
        // Re-posts the same list so observers fire after in-place changes. postValue makes it
        // callable from any thread.
        allImages.postValue(allImages.value)
    }

    fun notifySelectedImages() {
        // Uses setValue, so it must be called on the main thread.
        selectedImages.value = selectedImages.value
    }

    /**
     * When nothing changed, finish runs at once. Otherwise the flag is reset before the save, and
     * finish runs on the main thread after it.
     */
    fun saveSort(back: Boolean = false, type: Int, finish: ()->Unit) {
        if (!sortModified) {
            finish()
            return
        }
        sortModified = false
        viewModelScope.launch {
            if (back) {
                loadingState.value = true
            }
            sort(type)
            if (back) {
                loadingState.value = false
            }
            finish()
        }
    }

    /**
     * The count starts at 3 and drops on every call, even below zero: the first call shows the
     * toast and stores 2, and the fourth gets false and stores -1.
     */
    fun showEditToast(type: Int) {
        val key = if (type == 2 || type == 4) {
            "image_edit_toast"
        } else {
            "emoji_makr_toast"
        }
        val count = PrefsUtils.getInt(key, 3)
        toastEvent.value = count > 0
        PrefsUtils.putInt(key, count - 1)
    }
}
