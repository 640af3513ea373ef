/*
 * Signals a request failure to the callback; a null callback does nothing.
 */
package com.lorrelix.gifts

internal fun reportTaskFinishFail4(callback: TaskAccountUtil.TaskCallBack?) {
    callback?.onRequestFail()
}
