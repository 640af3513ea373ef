/*
 * Handles an order reply: when it is not an item purchase, it posts the coin change and then
 * updates the account coins, and in every case it reports success.
 */
package com.lorrelix.gifts

import com.lorrelix.api.model.InAppCoinChange
import com.lorrelix.api.model.InAppRspBean
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.baselibrary.utils.PrefsUtils
import org.greenrobot.eventbus.EventBus

fun TaskAccountUtil.reportInAppOrderCallback1(
    isBuyItem: Boolean,
    data: InAppRspBean,
    callback: TaskAccountUtil.TaskCallBack?
): Unit? {
    if (!isBuyItem) {
        // Post the difference between the new balance and the stored one
        val addCoin = data.data.coins - PrefsUtils.getInt(BaseApp.appContext, "task_account_coin", 0)
        // Example: stored 100 and new 150 post a change of 50, while a lower new balance posts a
        // negative change.
        EventBus.getDefault().post(InAppCoinChange(addCoin))
        updateAccountCoin(data.data.coins)
    }
    return callback?.onRequestOk()
}
