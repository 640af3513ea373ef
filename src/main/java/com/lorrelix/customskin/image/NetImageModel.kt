/*
 * Fetches online background pages on the IO dispatcher: a fresh load replaces images, a load-more
 * posts only the new page to imageList, and hasMore and status report whether a full page came
 * back.
 */
package com.lorrelix.customskin.image

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorrelix.api.ApiClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The online backgrounds, a page at a time: images is the whole list after a fresh load,
 * imageList the page a load-more adds; status 1 loaded, -1 failed, 0 no more.
 */
class NetImageModel : ViewModel() {
    val images = MutableLiveData<MutableList<NetImageBean>>()
    val imageList = MutableLiveData<List<NetImageBean>>()
    val hasMore = MutableLiveData<Boolean>()
    val status = MutableLiveData<Int>()
    private var page = 0
    private var loading = false

    fun loadData(more: Boolean = false) {
        // A call while a load runs is dropped, not queued.
        if (loading) return
        loading = true
        val next = if (more) page + 1 else 1
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val body = ApiClient.getApi().getNetImages(URL, next, PAGE_SIZE).execute().body()
                val items = body?.data?.items
                if (body == null || body.result != 0 || items == null) {
                    status.postValue(-1)
                } else {
                    // The page only advances on success, so a failed load-more asks for the same
                    // page again.
                    page = next
                    if (more) imageList.postValue(items) else images.postValue(items.toMutableList())
                    // A full page of 20 means more may follow; 7 items gives hasMore false and
                    // status 0.
                    hasMore.postValue(items.size >= PAGE_SIZE)
                    status.postValue(if (items.size >= PAGE_SIZE) 1 else 0)
                }
            } catch (e: Exception) {
                status.postValue(-1)
            }
            loading = false
        }
    }

    companion object {
        const val URL = "https://skins.example/api/bkg/get_images/"
        const val PAGE_SIZE = 20
    }
}
