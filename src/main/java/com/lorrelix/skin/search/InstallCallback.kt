package com.lorrelix.skin.search

import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.EventRegistry
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.gifts.TaskAccountUtil
import com.lorrelix.softkeyboard.sa.R
import com.lorrelix.softkeyboard.skin.Skin

class InstallCallback(private val activity: SkinSearchActivity, private val skin: Skin): TaskAccountUtil.TaskCallBack {
    override fun onRequestOk(result: Any?) {
        // The loading indicator is closed before the progress dialog opens and the install starts.
        EventRegistry.getInstance().unregister()
        activity.showProgress(activity.getString(R.string.skin_install), activity.getString(R.string.skin_installing))
        SkinSearchActivity.getViewModel(activity).installSkin(skin)
    }

    override fun onRequestFail(error: String?) {
        // Failure shows a network toast and also closes the loading indicator.
        ToastUtils.show(BaseApp.appContext, R.string.try_after_connect_network)
        EventRegistry.getInstance().unregister()
    }
}
