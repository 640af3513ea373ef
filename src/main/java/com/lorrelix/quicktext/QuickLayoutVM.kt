/*
 * Holds the quick-text list shown by the layout, which always begins with two built-in entries for
 * the paste board and quick text. initData first runs a best-effort sync on the IO dispatcher and
 * waits for it. It then publishes the defaults and subscribes to the repository stream. Each
 * emitted batch is appended after the defaults on the main thread. If the stream fails, the list
 * falls back to the defaults and errorFlag is raised.
 */
package com.lorrelix.quicktext

import androidx.lifecycle.MutableLiveData
import com.lorrelix.api.model.QuickTextBean
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.AppScope
import com.lorrelix.baselibrary.cache.CacheObserver
import com.lorrelix.baselibrary.utils.DimenUtils
import com.lorrelix.puick.quick.syncQuickInfos
import com.lorrelix.softkeyboard.sa.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class QuickLayoutVM {
    val repository = QuickRepository()
    val quickTexts = MutableLiveData<List<QuickTextBean>>()
    val loading = MutableLiveData<Boolean>(false)
    /**
     * Has no value until the stream reports an error.
     */
    val errorFlag = MutableLiveData<Boolean>()

    /**
     * Labels come from string resources, and the paste board entry is added before the quick text
     * entry.
     */
    private fun defaultTexts(): MutableList<QuickTextBean> {
        val list = ArrayList<QuickTextBean>()
        list.add(QuickTextBean(DimenUtils.getString(R.string.paste_board), null))
        list.add(QuickTextBean(DimenUtils.getString(R.string.quick_text), null))
        return list
    }

    fun initData() {
        // The body runs on the main thread, where setting value is allowed.
        AppScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                try {
                    // Any sync failure is swallowed, so the defaults and the subscription are
                    // still set up after a failed sync.
                    syncQuickInfos()
                } catch (e: Exception) {
                }
            }
            val defaults = defaultTexts()
            // Publishing the defaults before subscribing keeps the two built-in entries visible
            // while the stream has not yet emitted.
            quickTexts.value = defaults
            repository.observeQuickTexts()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : CacheObserver<List<QuickTextBean>>(BaseApp.mContext, "quickTexts") {
                        override fun onError(e: Throwable?) {
                            // This resets the list so items from an earlier onNext are dropped and
                            // only the two defaults remain.
                            quickTexts.value = defaults
                            errorFlag.postValue(true)
                        }

                        // A null emission is ignored; items are appended to a fresh copy of the defaults, so
                        // the two defaults always come first.
                        override fun onNext(t: List<QuickTextBean>?) {
                            t?.let {
                                val list = ArrayList(defaults)
                                list.addAll(it)
                                quickTexts.value = list
                            }
                        }
                    })
        }
    }
}
