/*
 * Invoking reports failure with a null payload to the callback, skipping it when null.
 */
package com.lorrelix.gifts

class ReportInAppOrderCallback3(private val callback: TaskAccountUtil.TaskCallBack?) {
    operator fun invoke() = callback?.onRequestFail(null)
}
