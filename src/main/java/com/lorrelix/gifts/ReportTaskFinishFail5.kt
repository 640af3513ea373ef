/*
 * Tells the callback that the task request failed, when the callback is non-null.
 */
package com.lorrelix.gifts

internal fun reportTaskFinishFail5(callback: TaskAccountUtil.TaskCallBack?) {
    callback?.onRequestFail()
}
