package com.lorrelix.util

import com.google.gson.reflect.TypeToken
import com.lorrelix.api.ApiClient
import com.lorrelix.api.model.CommonRespBean
import com.lorrelix.api.model.InputPreviewAdBean
import com.lorrelix.api.model.InputTestAdWrapper
import com.lorrelix.api.model.NewInputTestAd
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.baselibrary.utils.AppUtils
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.util.ads.AdDataIds
import com.lorrelix.util.ads.ImeAdHelper
import constant.ApiUrls
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InputPreviewDataUtils private constructor() {
    private val itemCacheKey = "InputPreviewItem"
    private val newItemCacheKey = "InputPreviewItemNew"
    private val items = ArrayList<InputPreviewAdBean.DataBean.ItemsBean>()
    private val testAds = ArrayList<NewInputTestAd>()
    private var isFetching: Boolean = false
    private var index = 0

    private fun replacePreviewItems(bean: InputPreviewAdBean) {
        try {
            items.clear()
            if (bean.data.items.isNotEmpty()) {
                val itemsBean = bean.data.items[0]
            }
            items.addAll(bean.data.items)
        } catch (e: Exception) {
            //ignore
        }
    }

    private fun replaceTestAds(bean: CommonRespBean<NewInputTestAd>) {
        try {
            testAds.clear()
            testAds.addAll(bean.data.items)
        } catch (e: Exception) {
            //ignore
        }
    }

    fun fetchAdData() {
        if (isFetching) return
        if (ImeAdHelper.isAdEnabled()) {
            val nextTime = PrefsUtils.getLong(nextRequestKey, 0)
            if (System.currentTimeMillis() < nextTime) return
            isFetching = true
            AppScope.launch(Dispatchers.IO) {
                try {
                    isFetching = true
                    val bean = ApiClient.getApiService().getNewInputTestAd().execute().body()
                    if (bean != null && bean.result == 0) {
                        CommonStorage.writeObject(newItemCacheKey, bean)
                        AdDataIds.shared().inputPreviewId = bean.data.data_id
                        withContext(Dispatchers.Main) {
                            replaceTestAds(bean)
                            PrefsUtils.putLong(nextRequestKey, bean.data.conf.next_request_time * 1000L)
                        }
                    }
                } catch (e: Exception) {
                    //ignore
                } finally {
                    isFetching = false
                }
            }
        } else {
            val lastFetchTime = PrefsUtils.getLong(lastFetchKey, 0)
            // fetch at most once every 24 hours
            if (System.currentTimeMillis() - lastFetchTime < 86400000L) return
            val url = ApiUrls.BASE_URL + "/api/list/get/?topic=asia_skin_preview&offset=0&limit=20&where="
            val where = "{\"area\": \"" + ApiClient.getRegion() + "\"}"
            isFetching = true
            AppScope.launch(Dispatchers.IO) {
                try {
                    isFetching = true
                    val bean = ApiClient.getApiService().getInputPreviewAd(url + where).execute().body()
                    if (bean != null && bean.result == 0) {
                        CommonStorage.writeObject(itemCacheKey, bean)
                        withContext(Dispatchers.Main) {
                            replacePreviewItems(bean)
                            PrefsUtils.putLong(lastFetchKey, System.currentTimeMillis())
                        }
                    }
                } catch (e: Exception) {
                    //ignore
                } finally {
                    isFetching = false
                }
            }
        }
    }

    fun nextAd(): InputTestAdWrapper? {
        if (ImeAdHelper.isAdEnabled()) {
            if (testAds.isEmpty()) return null
            if (index < 0 || index >= testAds.size) index = 0
            var count = 0
            while (count < testAds.size) {
                if (index >= testAds.size) index = 0
                val ad = testAds[index++]
                count++
                val install = ad.is_install_show == 1
                if (!AppUtils.isAppInstalled(BaseApp.appContext, ad.app_pkg) || install) {
                    return InputTestAdWrapper(ad, null)
                }
            }
            return null
        } else {
            if (items.isEmpty()) return null
            if (index < 0 || index >= items.size) index = 0
            val ad = items[index++]
            return InputTestAdWrapper(null, ad)
        }
    }

    companion object {
        private const val lastFetchKey = "input_preview_ad_last_fetch"
        private const val nextRequestKey = "input_test_ad_next_request"

        private var instance: InputPreviewDataUtils? = null

        @JvmStatic
        fun getInstance(): InputPreviewDataUtils {
            if (instance == null) instance = InputPreviewDataUtils()
            return instance!!
        }
    }

    init {
        // load cached ads from the previous session
        AppScope.launch(Dispatchers.IO) {
            if (ImeAdHelper.isAdEnabled()) {
                val type = object : TypeToken<CommonRespBean<NewInputTestAd>>() {}.type
                val data = CommonStorage.readObjectByType<CommonRespBean<NewInputTestAd>>(
                    newItemCacheKey,
                    type
                )
                if (data != null) {
                    withContext(Dispatchers.Main) { replaceTestAds(data) }
                }
            } else {
                val data = CommonStorage.readObject(
                    itemCacheKey,
                    InputPreviewAdBean::class.java
                )
                if (data != null) {
                    withContext(Dispatchers.Main) { replacePreviewItems(data) }
                }
            }
        }
    }
}
