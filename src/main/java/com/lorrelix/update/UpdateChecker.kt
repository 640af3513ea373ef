/*
 * Asks the API service for version information on an IO thread, using a fixed endpoint, package
 * id, fixed number and the channel read from the app context, and handles the reply on the main
 * thread. When the reply reports success and a newer version, it opens the update screen with that
 * version's name, size, download link and change log; otherwise nothing happens.
 */
package com.lorrelix.update

import com.lorrelix.api.ApiClient
import com.lorrelix.api.model.UpdateRsp
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.base.BaseObserver
import com.lorrelix.baselibrary.utils.AppUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object UpdateChecker {
    @JvmStatic
    fun checkUpdate() {
        ApiClient.getApiService().getUpdateInfo("https://ver.vendor.example/api/app/get_version/", "com.lorrelix.softkeyboard.sa", AppUtil.getChannel(BaseApp.mContext), 573)
            ?.subscribeOn(Schedulers.io())
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(object : BaseObserver<UpdateRsp?>() {
                override fun onNext(t: UpdateRsp) {
                    super.onNext(t)
                    // A result of 0 counts as success; any other code, or a success without a new
                    // version, is ignored.
                    if (t.result == 0) {
                        if (t.data.has_new) {//有新版本
                            val verInfo = t.data.ver_info
                            // The application context is passed here, not an activity context.
                            LorrelixUpdateActivity.start(
                                BaseApp.mContext,
                                verInfo.new_vername,
                                verInfo.pkg_size,
                                verInfo.down_url,
                                verInfo.change_log
                            )
                        }
                    }

                }
            })
    }

}
