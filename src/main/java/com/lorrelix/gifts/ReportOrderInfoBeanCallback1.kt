/*
 * Invoking reports success with a null payload to the callback, skipping it when null.
 */
package com.lorrelix.gifts

class ReportOrderInfoBeanCallback1(private val callback: TaskAccountUtil.TaskCallBack?) {
    operator fun invoke() = callback?.onRequestOk(null)
}
