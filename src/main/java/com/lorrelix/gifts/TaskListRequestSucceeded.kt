/*
 * Replaces the stored tasks with the bean's list, then reports success to any callback.
 */
package com.lorrelix.gifts

import com.lorrelix.api.model.TaskListBean

fun taskListRequestSucceeded(util: TaskAccountUtil, bean: TaskListBean, taskCallBack: TaskAccountUtil.TaskCallBack?) {
    util.replaceTasks(bean.data.tasks)
    taskCallBack?.onRequestOk()
}
