/*
 * Passes a failure on to the callback, if any; null means no-op.
 */
package com.lorrelix.gifts

fun taskListRequestFailedThird(taskCallBack: TaskAccountUtil.TaskCallBack?) {
    taskCallBack?.onRequestFail()
}
