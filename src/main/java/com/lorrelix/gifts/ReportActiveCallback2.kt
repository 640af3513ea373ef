package com.lorrelix.gifts

import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.PrefsUtils
import com.lorrelix.util.Logger

fun TaskAccountUtil.reportActiveCallback2(callback: TaskAccountUtil.TaskCallBack?) {
    // Mark the invite as uploaded and clear the stored inviter
    PrefsUtils.putBoolean(BaseApp.appContext, "isUpload_invite", true)
    PrefsUtils.putString(BaseApp.appContext, "inviter_accountId", "")
    // Both prefs are written before the callback runs, so it already sees the uploaded state.
    callback?.onRequestOk()
    Logger.debug(getTag(), "reportActive success")
}
