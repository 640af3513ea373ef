/*
 * Passes a failure to the callback; a null callback makes it return null.
 */
package com.lorrelix.gifts

fun reportActiveCallback4(callback: TaskAccountUtil.TaskCallBack?): Unit? {
    return callback?.onRequestFail()
}
