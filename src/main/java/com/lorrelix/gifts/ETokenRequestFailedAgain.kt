/*
 * Reports failure to the callback when one is given, else does nothing.
 */
package com.lorrelix.gifts

fun eTokenRequestFailedAgain(taskCallBack: TaskAccountUtil.TaskCallBack?) {
    taskCallBack?.onRequestFail()
}
