/*
 * Loads the AI emoji style configuration and exposes it to the UI through LiveData. On creation, a
 * background coroutine first applies any cached config and then requests a fresh one from the
 * server. Both paths go through applyConfig, which marks the first style selected and posts the
 * list and quality, so the network result replaces the cached one when it arrives. Failures
 * surface through errorMessage and loading tracks the request. selectStyle later moves the
 * selection within the posted list and signals selectionChanged.
 */
package com.lorrelix.fragment.emoji.ai

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorrelix.api.ApiClient
import com.lorrelix.api.model.AICommonBean
import com.lorrelix.api.model.AiConfigInfo
import com.lorrelix.api.model.AiInfoBean
import com.lorrelix.api.model.AiResultBean
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.cache.CacheBase
import com.lorrelix.baselibrary.cache.CacheUtils
import com.lorrelix.baselibrary.utils.EventLiveData
import com.lorrelix.customskin.ai.AiSkinConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AiEmojiViewModel(
    private val savedStateHandle: SavedStateHandle
) : ViewModel() {
    /**
     * The startup cache read and the network fetch both pass this key, so they address the same
     * cache entry.
     */
    val cacheKey = "AiEmojiViewModel"

    val styleList = MutableLiveData<List<AiInfoBean>>()
    val errorMessage = EventLiveData<String>()
    /**
     * Starts as true, so observers see a loading state before the init coroutine posts anything.
     */
    val loading = MutableLiveData<Boolean>(true)
    val result = MutableLiveData<AiResultBean?>()
    var selectionChanged = EventLiveData<Boolean>()
    /**
     * Kept until a config is applied; applyConfig overwrites it, even with null.
     */
    var quality: String? = "90,80,70,60,50"

    init {
        // The work runs off the main thread, which is why LiveData is updated with postValue here
        // and in the helpers; loadCachedConfig finishes before fetchData starts its own coroutine.
        viewModelScope.launch(Dispatchers.IO) {
            loading.postValue(true)
            loadCachedConfig()
            // refresh = true makes FetchConfigCache pass readCache = false, so the stored value is
            // not read for this request.
            fetchData(true)
        }
    }

    /**
     * An absent key, or a stored null, reads back as an empty string rather than null.
     */
    var styleId: String?
        get() = savedStateHandle["styleId"] ?: ""
        set(value) {
            savedStateHandle["styleId"] = value
        }

    /**
     * Seeded from the saved state, so a restored instance keeps the last price; 10000 applies only
     * when none was saved.
     */
    var price: Int = savedStateHandle["price"] ?: 10000
        set(value) {
            field = value
            savedStateHandle["price"] = value
        }

    /**
     * Builds nine entries for i from 1 to 9, with only i = 2 selected; the image sizes grow by 10
     * per step, so i = 3 gives 230 by 330.
     */
    fun sampleStyles(): List<AiInfoBean> {
        return mutableListOf<AiInfoBean>().apply {
            for (i in 1 until 10) {
                val data = AiInfoBean()
                data.preview_img = "https://picsum.photos/${200 + i * 10}/${300 + i * 10}"
                data.name = "AI 信息 $i"
                data.isSelected = i == 2
                add(data)
            }
        }
    }

    fun fetchData(refresh: Boolean) {
        // Posted before launching, so the caller's observers see loading right away. The catch
        // does not rethrow, so loading is set false after every outcome.
        loading.postValue(true)
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val result = CacheUtils.fetchWithCache(
                    ApiClient.service().getAiConfig(
                        "${AiSkinConfig.baseUrl()}api/ai_emoji/config/",
                        AiSkinConfig.getAiUUID(BaseApp.mContext),
                        "com.lorrelix.softkeyboard.sa"
                    ), FetchConfigCache(BaseApp.mContext, refresh, cacheKey)
                )
                // "1": config without usable styles, "2": request not successful
                if (result?.isSuccess() == true) {
                    val effectInfo = result.data
                    // A successful response still counts as error "1" unless status is 0 and at
                    // least one style is present.
                    if (effectInfo?.status == 0
                        && !effectInfo.styles.isNullOrEmpty()
                    ) {
                        applyConfig(effectInfo)
                    } else {
                        errorMessage.postValue("1")
                    }
                } else {
                    errorMessage.postValue("2")
                }
            } catch (e: Exception) {
                // The exception message may be null, and it is posted as it is.
                errorMessage.postValue(e.message)
            }
            loading.postValue(false)
        }
    }

    /**
     * The value setter requires the main thread. Matching is by identity, so only the exact
     * instance from the posted list becomes selected. The items are changed in place and the list
     * is not re-posted, so views learn of the change through selectionChanged.
     */
    fun selectStyle(effectBean: AiInfoBean) {
        styleList.value?.forEach {
            it.isSelected = it === effectBean
        }
        selectionChanged.value = true
    }

    /**
     * Any failure is swallowed so startup always goes on to fetchData.
     */
    private fun loadCachedConfig() {
        try {
            val cacheResult =
                CacheUtils.get(AiConfigCache(BaseApp.mContext, cacheKey))
            val response = cacheResult?.value
            if (response?.isSuccess() == true) {
                val data = response.data
                if (data != null
                    && data.status == 0
                    && !data.styles.isNullOrEmpty()
                ) {
                    applyConfig(data)
                }
            }
        } catch (ignore: Exception) {
        }
    }

    private fun applyConfig(info: AiConfigInfo) {
        val list = info.styles ?: return
        // Callers only pass configs with non-empty styles, so index 0 exists.
        list[0].isSelected = true
        styleList.postValue(list)
        quality = info.quality
    }

    /**
     * ignoreCache is inverted into readCache, so a refresh skips reading the cached value.
     */
    private class FetchConfigCache(
        context: Context,
        ignoreCache: Boolean,
        key: String
    ) : CacheBase<AICommonBean<AiConfigInfo>>(
        context,
        key,
        readCache = !ignoreCache
    )

    /**
     * Passes only context and key, leaving every other CacheBase setting at its default, for the
     * plain startup read.
     */
    private class AiConfigCache(
        context: Context,
        key: String
    ) : CacheBase<AICommonBean<AiConfigInfo>>(
        context, key
    )
}
