package com.lorrelix.customskin.ai

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lorrelix.api.ApiClient
import com.lorrelix.api.model.AICommonBean
import com.lorrelix.api.model.AiConfigInfo
import com.lorrelix.api.model.AiInfoBean
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.cache.CacheBase
import com.lorrelix.baselibrary.cache.CacheUtils
import com.lorrelix.baselibrary.utils.EventLiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AiViewModel : ViewModel() {

    val styles = MutableLiveData<List<AiInfoBean>>()
    val errorMessage = EventLiveData<String?>()
    val qualityLevel = EventLiveData<String>()
    var selectedBean: AiInfoBean? = null
    var selectionChanged = EventLiveData<Boolean>()
    val cacheKey = "api_ai_skin_config"

    val loading = MutableLiveData<Boolean>(true)

    init {
        // Cached styles are posted before the network request so the list can appear at once;
        // fetchData(true) then replaces them.
        viewModelScope.launch(Dispatchers.IO) {
            loading.postValue(true)
            applyCachedConfig() // 刷新时先应用缓存
            fetchData(true)
        }
    }

    /**
     * 尝试从缓存中应用配置。
     */
    private fun applyCachedConfig() {
        // Any failure while reading the cache is swallowed, so init still goes on to fetch from
        // the network.
        try {
            val context = BaseApp.mContext
            val cacheCacheBase = AiConfigCache(context, cacheKey)
            val cacheData = CacheUtils.get(cacheCacheBase)?.value

            if (cacheData?.isSuccess == true) {
                val data = cacheData.data
                if (data != null && data.status == 0 && !data.styles.isNullOrEmpty()) {
                    applyConfig(data)
                }
            }
        } catch (e: Exception) {
            // 缓存读取异常不做 UI 阻塞
        }
    }

    private fun applyConfig(data: AiConfigInfo) {
        // Callers must pass a non-empty styles list, and both callers check this. The first style
        // starts out selected.
        data.styles[0].isSelected = true
        // Uses postValue because both callers run on Dispatchers.IO.
        styles.postValue(data.styles)
        qualityLevel.postValue(data.quality)
    }

    fun selectStyle(effectBean: AiInfoBean) {
        styles.value?.forEach {
            // Comparison is by identity, so only the passed instance stays selected. Setting value
            // directly means this must run on the main thread.
            it.isSelected = it === effectBean
        }
        selectionChanged.value = true
    }

    fun fetchData(refresh: Boolean) {
        loading.postValue(true)

        viewModelScope.launch(Dispatchers.IO) {
            try {
                val url = AiSkinConfig.baseUrl() + "api/ai_skin/config/"
                val call = ApiClient.service().getAiConfig(url, AiSkinConfig.getAiUUID(BaseApp.mContext), "com.lorrelix.softkeyboard.sa")

                // With refresh true the cache is not read, but the response is still written,
                // which keeps the key read by applyCachedConfig current.
                val cacheBase = RefreshConfigCache(BaseApp.mContext, !refresh, cacheKey)
                val cacheData = CacheUtils.request(call, cacheBase)

                if (cacheData?.isSuccess == true) {
                    val data = cacheData.data
                    if (data != null && data.status == 0 && !data.styles.isNullOrEmpty()) {
                        applyConfig(data)
                    } else {
                        // "1" means a successful response with a non-zero status or no styles. "2"
                        // means there was no successful response.
                        errorMessage.postValue("1")
                    }
                } else {
                    errorMessage.postValue("2")
                }
            } catch (e: Exception) {
                errorMessage.postValue(e.message)
            }
            // This is reached on success and after any caught Exception, so loading is always
            // cleared.
            loading.postValue(false)
        }
    }

    fun createSampleStyles(): List<AiInfoBean> {
        val result = mutableListOf<AiInfoBean>()
        for (i in 1..9) {
            result.add(AiInfoBean().apply {
                preview_img = "https://picsum.photos/${200 + i * 10}/${300 + i * 10}"
                name = "AI 信息 $i"
                isSelected = i == 2
            })
        }
        return result
    }

    private class RefreshConfigCache(context: Context, cacheEnabled: Boolean, key: String) :
        CacheBase<AICommonBean<AiConfigInfo>>(context, key, readCache = cacheEnabled, writeCache = true)

    private class AiConfigCache(context: Context, key: String) :
        CacheBase<AICommonBean<AiConfigInfo>>(context, key)
}
