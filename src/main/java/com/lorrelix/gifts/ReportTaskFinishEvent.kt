/*
 * Posts the finished task's info on the default EventBus, then passes the same info to the
 * callback if there is one.
 */
package com.lorrelix.gifts

import com.lorrelix.api.model.FinishTaskEvent
import com.lorrelix.api.model.TaskFinishBean
import org.greenrobot.eventbus.EventBus

internal fun reportTaskFinishEvent(bean: TaskFinishBean, callback: TaskAccountUtil.TaskCallBack?) {
    EventBus.getDefault().post(FinishTaskEvent(bean.data.info))
    callback?.onRequestOk(bean.data.info)
}
