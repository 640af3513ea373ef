/*
 * Reports failure to the callback when one is given, else does nothing.
 */
package com.lorrelix.gifts

fun taskListRequestFailedFourth(taskCallBack: TaskAccountUtil.TaskCallBack?) {
    taskCallBack?.onRequestFail()
}
