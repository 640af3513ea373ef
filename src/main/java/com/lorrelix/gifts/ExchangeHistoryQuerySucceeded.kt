/*
 * Records the exchange history before signalling success, so the callback runs after the update.
 */
package com.lorrelix.gifts

import com.lorrelix.api.model.ExchangeHistoryBean

fun exchangeHistoryQuerySucceeded(util: TaskAccountUtil, bean: ExchangeHistoryBean, taskCallBack: TaskAccountUtil.TaskCallBack?) {
    util.recordExchangeHistory(bean)
    taskCallBack?.onRequestOk()
}
