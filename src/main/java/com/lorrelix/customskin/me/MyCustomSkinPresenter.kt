/*
 * Loads the locally installed keyboard skins on an IO thread, sorts them newest first, puts a
 * blank Skin at the front and passes the list to the view on the main thread. Errors go to
 * showError instead. The subscription is kept in subscribe and registered with RxUtils so that
 * onDestroy can dispose it and drop the view.
 */
package com.lorrelix.customskin.me

import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.FileUtils
import com.lorrelix.baselibrary.utils.RxUtils
import com.lorrelix.softkeyboard.skin.Skin
import com.lorrelix.softkeyboard.skin.SkinLoader
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

class MyCustomSkinPresenter(var view: CustomSkinContract.SkinView?) : CustomSkinContract.Presenter {
    var subscribe: Disposable? = null

    override fun getLocalSkin() {
        // The emitted 1 is only a trigger; map ignores it and does the loading on the io
        // scheduler.
        subscribe = Observable.just(1)
                .subscribeOn(Schedulers.io())
                .map {
                    var themeList = SkinLoader.loadLocalSkins(BaseApp.appContext, FileUtils.getSkinDir(BaseApp.appContext))
                    //根据发布时间倒序排列
                    themeList.sortWith(Comparator<Skin> { skin1, skin2 ->
                        when {
                            // Returning 1 when skin2 is newer puts skin2 first: publish times 5
                            // and 9 sort as 9, 5.
                            skin2.publish_time > skin1.publish_time -> 1
                            skin2.publish_time < skin1.publish_time -> -1
                            else -> 0
                        }
                    })

                    // The blank Skin is added after sorting, so it stays at index 0 even when no
                    // local skins are found.
                    themeList.add(0, Skin())

                    return@map themeList
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableObserver<List<Skin>>() {
                    override fun onNext(integer: List<Skin>) {
                        view?.showSkinList(integer)
                    }

                    override fun onComplete() {

                    }

                    override fun onError(e: Throwable) {
                        // A null message becomes an empty string, because showError takes a
                        // non-null String.
                        view?.showError(e.message ?: "")
                    }
                })
        RxUtils.add(subscribe)
    }

    override fun onDestroy() {
        RxUtils.dispose(subscribe)
        view = null
    }
}
