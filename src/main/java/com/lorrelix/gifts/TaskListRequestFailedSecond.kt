/*
 * Signals failure to the optional callback; a null callback is simply skipped.
 */
package com.lorrelix.gifts

fun taskListRequestFailedSecond(taskCallBack: TaskAccountUtil.TaskCallBack?) {
    taskCallBack?.onRequestFail()
}
