/*
 * Invoking applies the bean's now_coins to the account, then reports its info as success.
 */
package com.lorrelix.gifts

import com.lorrelix.api.model.ReceiveCoinBean

class ReportReceiveCoinCallback2(
        private val taskAccountUtil: TaskAccountUtil,
        private val bean: ReceiveCoinBean,
        private val callback: TaskAccountUtil.TaskCallBack?) {
    operator fun invoke(): Unit? {
        // Runs even when callback is null.
        taskAccountUtil.updateAccountCoin(bean.data.now_coins)
        return callback?.onRequestOk(bean.data.info)
    }
}
