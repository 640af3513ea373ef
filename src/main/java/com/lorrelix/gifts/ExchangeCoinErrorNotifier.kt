/*
 * Reports failure with the exception's message, or "catch error" when the exception or its message
 * is null.
 */
package com.lorrelix.gifts

fun exchangeCoinErrorNotifier(
    callback: TaskAccountUtil.TaskCallBack?,
    e: Exception?
) {
    callback?.onRequestFail(e?.message?:"catch error")
}
