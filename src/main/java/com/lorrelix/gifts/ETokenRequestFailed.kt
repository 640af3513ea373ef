/*
 * Forwards a failure to the optional callback; a null callback does nothing.
 */
package com.lorrelix.gifts

fun eTokenRequestFailed(taskCallBack: TaskAccountUtil.TaskCallBack?) {
    taskCallBack?.onRequestFail()
}
