/*
 * Reports a failed task request to the callback, if one is given.
 */
package com.lorrelix.gifts

internal fun reportTaskFinishFail3(callback: TaskAccountUtil.TaskCallBack?) {
    callback?.onRequestFail()
}
