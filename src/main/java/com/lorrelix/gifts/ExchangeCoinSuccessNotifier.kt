/*
 * Applies an exchange response by setting the coin count to now_coins and recording goodsName,
 * then reports success.
 */
package com.lorrelix.gifts

import com.lorrelix.api.model.ExchangeCoinBean

fun exchangeCoinSuccessNotifier(
    util: TaskAccountUtil,
    data: ExchangeCoinBean,
    goodsName: String,
    callback: TaskAccountUtil.TaskCallBack?
) {
    util.updateAccountCoin(data.data.now_coins)
    util.addExchangedGood(goodsName)
    // Called last, so both updates are done before onRequestOk fires.
    callback?.onRequestOk()
}
