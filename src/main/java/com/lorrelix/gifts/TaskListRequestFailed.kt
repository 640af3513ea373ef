/*
 * Forwards a failure to the optional callback; a null callback does nothing.
 */
package com.lorrelix.gifts

fun taskListRequestFailed(taskCallBack: TaskAccountUtil.TaskCallBack?) {
    taskCallBack?.onRequestFail()
}
