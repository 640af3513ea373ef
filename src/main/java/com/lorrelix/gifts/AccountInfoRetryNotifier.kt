/*
 * Calls onRequestFail with no message, and does nothing when the callback is null.
 */
package com.lorrelix.gifts

fun accountInfoRetryNotifier(
    callback: TaskAccountUtil.TaskCallBack?
) {
    callback?.onRequestFail()
}
