/*
 * Stores the account from the response on the util, then reports success.
 */
package com.lorrelix.gifts

import com.lorrelix.api.model.AccountInfoBean

fun accountInfoSuccessNotifier(
    util: TaskAccountUtil,
    data: AccountInfoBean,
    callback: TaskAccountUtil.TaskCallBack?
) {
    val account = data.data.account
    util.saveAccountInfo(account)
    // Runs only after saveAccountInfo, so the account is already stored when onRequestOk fires.
    callback?.onRequestOk()
}
