/*
 * Backs a screen for deleting recent GIFs. loadGifItems turns the recent GIF files that still
 * exist into grid items. deleteSelectedGifs removes the selected items from disk and from
 * GifRecent, clears the selection, then reloads the grid.
 */
package com.lorrelix.pic

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorrelix.baselibrary.utils.EventLiveData
import com.lorrelix.pic.expression.GifRecent
import com.lorrelix.pic.model.GridImageItem

class DeleteGifModel : ViewModel() {

    val editMode = MutableLiveData<Boolean>(false)
    val selectedItems = MutableLiveData<MutableList<GridImageItem>>(mutableListOf())
    val gifItems = MutableLiveData<List<GridImageItem>>(mutableListOf())
    val deleteResult = EventLiveData<Boolean>()

    fun loadGifItems() {
        val items = mutableListOf<GridImageItem>()
        val gifs = GifRecent.recentGifs
        for (i in gifs) {
            items.add(GridImageItem(i.file, false))
        }
        gifItems.value = items.toList()
    }

    /**
     * Reassigns the same list so that observers see changes made to it in place.
     */
    fun refreshSelectedItems(){
        selectedItems.value = selectedItems.value
    }

    fun deleteSelectedGifs(){
        selectedItems.value?.let { list ->
            val paths = mutableListOf<String>()
            for (i in list) {
                // Only files inside a gif_recent folder are deleted; other selected files stay on
                // disk but are still removed from the recent list.
                if (GifRecent.RECENT_FOLDER == i.mFile.parentFile.name) {
                    i.mFile.delete()
                }
            }
            for (i in list) {
                paths.add(i.mFile.absolutePath)
            }
            GifRecent.removePaths(paths)
            list.clear()
            loadGifItems()
        }
    }


}
