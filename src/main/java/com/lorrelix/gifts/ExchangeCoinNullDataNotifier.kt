/*
 * Reports failure with the fixed text "data is null", or does nothing without a callback.
 */
package com.lorrelix.gifts

fun exchangeCoinNullDataNotifier(
    callback: TaskAccountUtil.TaskCallBack?
) {
    callback?.onRequestFail("data is null")
}
