package com.lorrelix.skin.search

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lorrelix.api.ApiClient
import com.lorrelix.skin.download.BaseDownloadPresenter
import com.lorrelix.skin.download.DownloadContract
import com.lorrelix.softkeyboard.skin.Skin
import com.lorrelix.softkeyboard.skin.SkinManager
import com.lorrelix.baseapp.BaseApp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/** The skin search: the skins a keyword finds (an empty list when none), and installing one of them. */
class SkinSearchViewModel : ViewModel() {
    val skins = MutableLiveData<List<Skin>>()
    private var presenter: BaseDownloadPresenter? = null
    private var request: Disposable? = null

    /** The screen that shows the downloads (progress, failure, the skin ready). */
    fun attach(view: DownloadContract.DownloadView) {
        presenter?.detach()
        presenter = object : BaseDownloadPresenter(view) {
            override fun onPause() {}
            override fun onDestroy() = detach()
        }
    }

    fun search(keyword: String) {
        request?.dispose()
        request = ApiClient.getService().searchSkins("https://skins.example/api/skin/search/", keyword, 1, 30)
            .subscribeOn(Schedulers.io())
            .map { resp -> resp.data?.skins.orEmpty().onEach { markInstalled(it) } }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ skins.value = it }, { skins.value = emptyList() })
    }

    private fun markInstalled(skin: Skin) {
        if (File(SkinManager.getSkinPath(BaseApp.context, skin) + "info.json").exists()) {
            skin.isInstalled = true
        }
    }

    /** An installed skin is checked for an update and applied; another is downloaded first. */
    fun installSkin(skin: Skin) {
        presenter?.reportSelectSkin(skin)
        if (skin.isInstalled) presenter?.prepareSkin(skin) else presenter?.downloadSkin(skin)
    }

    fun cancelDownload() {
        presenter?.cancelDownload()
    }

    override fun onCleared() {
        request?.dispose()
        presenter?.detach()
    }
}
