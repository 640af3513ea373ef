/*
 * Runs a suspending operation, retrying once immediately on any exception. If the retry also
 * fails, it optionally shows a failure toast on the main thread and rethrows that second
 * exception.
 */
package com.lorrelix.util

import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.toast.ToastUtils
import com.lorrelix.imageeditor.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T> retry(showTip: Boolean = false, operate: suspend () -> T): T {
    return try {
        operate.invoke()
    } catch (e: Exception) {
        try {//Retry
            operate.invoke()
        } catch (e: Exception) {
            if (showTip) {
                withContext(Dispatchers.Main) {
                    ToastUtils.show(BaseApp.mContext, R.string.opera_fail)
                }
            }
            throw e
        }
    }
}
