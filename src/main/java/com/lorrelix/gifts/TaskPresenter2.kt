/*
 * Claims a task for a view. It shows loading, asks the TaskAccountUtil singleton to report the
 * finish, then hides loading in both callbacks. On success it passes a TasksBean payload to the
 * view. On failure it shows a network toast. Every view call uses a safe call, so a null view gets
 * no updates.
 */
package com.lorrelix.gifts

import com.lorrelix.api.model.TaskListBean
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.softkeyboard.sa.R

class TaskPresenter2(private var view: TaskContract.TaskView?) :
    TaskContract.TaskPresenterContract {

    override fun claimTask(taskName: String) {
        view?.showLoading()
        TaskAccountUtil.getInstance()
            .reportTaskFinish(taskName, object : TaskAccountUtil.TaskCallBack {
                override fun onRequestOk(`object`: Any?) {
                    view?.hideLoading()
                    // A success payload of any other type only hides the loading indicator, and
                    // the view gets no completion.
                    if (`object` is TaskListBean.DataBean.TasksBean) {
                        view?.onTaskCompleted(`object`)
                    }
                }

                override fun onRequestFail(errorMsg: String?) {
                    view?.hideLoading()
                    // The server's errorMsg is not shown; every failure gets the same localized
                    // network hint.
                    view?.showToast(BaseApp.appContext.getString(R.string.try_after_connect_network))
                }
            })
    }
}
