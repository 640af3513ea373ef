/*
 * Reports failure with result and message joined, e.g. result "1" and message "x" give "1;;x".
 */
package com.lorrelix.gifts

import com.lorrelix.api.model.ExchangeCoinBean

fun exchangeCoinResultNotifier(
    callback: TaskAccountUtil.TaskCallBack?,
    data: ExchangeCoinBean
) {
    callback?.onRequestFail(data.result + ";;" + data.message)
}
