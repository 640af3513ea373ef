/*
 * Connects a task view to TaskAccountUtil requests: loading tasks, reporting a finished task and
 * claiming a task's coins each show the loading state, send one request, and in the callback hide
 * loading and pass the outcome back to the view. The listener is nullable and checked before every
 * call, so callbacks that find it null do nothing. Each failure shows the same try-after-network
 * toast; only loadTasks also hands the view an empty list so it still receives a result.
 */
package com.lorrelix.gifts

import com.lorrelix.api.model.TaskListBean.DataBean.TasksBean
import com.lorrelix.baseapp.BaseApp
import com.lorrelix.softkeyboard.sa.R

class TaskPresenter(private var listener: TaskContract.View?) : TaskContract.Presenter {

    override fun loadTasks() {
        if (listener != null) {
            listener!!.showLoading()
        }
        // Sent to the view only on failure, so a failed load still ends with onTaskListLoaded.
        val tasks: List<TasksBean> = emptyList()
        TaskAccountUtil.getInstance().getTaskListRequest(object : TaskAccountUtil.TaskCallBack {
            override fun onRequestOk(o: Any?) {
                if (listener != null) {
                    listener!!.hideLoading()
                }
                if (listener != null) {
                    // The success payload is ignored; the list comes from TaskAccountUtil's
                    // getTasks() once the request succeeds.
                    listener!!.onTaskListLoaded(TaskAccountUtil.getInstance().getTasks())
                }
            }

            override fun onRequestFail(s: String?) {
                if (listener != null) {
                    listener!!.hideLoading()
                }
                if (listener != null) {
                    listener!!.showToast(
                        BaseApp.appContext.getString(
                            R.string.try_after_connect_network
                        )
                    )
                }
                if (listener != null) {
                    listener!!.onTaskListLoaded(tasks)
                }
            }
        })
    }

    override fun completeTask(taskName: String) {
        if (listener != null) {
            listener!!.showLoading()
        }
        TaskAccountUtil.getInstance().reportTaskFinish(taskName, object : TaskAccountUtil.TaskCallBack {
            override fun onRequestOk(o: Any?) {
                if (listener != null) {
                    listener!!.hideLoading()
                }
                // Only a TasksBean payload reaches the view, flagged false for a finished task;
                // any other payload only ends loading.
                if (o is TasksBean) {
                    if (listener != null) {
                        listener!!.onTaskItemClick(o, false)
                    }
                }
            }

            override fun onRequestFail(s: String?) {
                if (listener != null) {
                    listener!!.hideLoading()
                }
                if (listener != null) {
                    listener!!.showToast(
                        BaseApp.appContext.getString(
                            R.string.try_after_connect_network
                        )
                    )
                }
            }
        })
    }

    /**
     * The coins value is not sent with the request; it is only passed to showCoinAward after
     * success.
     */
    override fun receiveCoins(taskName: String, coins: Int) {
        if (listener != null) {
            listener!!.showLoading()
        }
        TaskAccountUtil.getInstance()
            .reportReceiveCoin(taskName, object : TaskAccountUtil.TaskCallBack {
                override fun onRequestOk(o: Any?) {
                    if (listener != null) {
                        // On success the view hears, in order: task triggered, loading hidden,
                        // coin award, then the updated item flagged true.
                        listener!!.onTaskTriggered(taskName)
                    }
                    if (listener != null) {
                        listener!!.hideLoading()
                    }
                    if (listener != null) {
                        listener!!.showCoinAward(coins)
                    }
                    if (o is TasksBean) {
                        if (listener != null) {
                            listener!!.onTaskItemClick(o, true)
                        }
                    }
                }

                // Failure sends neither onTaskTriggered nor the coin award, so the view shows no
                // reward.
                override fun onRequestFail(s: String?) {
                    if (listener != null) {
                        listener!!.hideLoading()
                    }
                    if (listener != null) {
                        listener!!.showToast(
                            BaseApp.appContext.getString(
                                R.string.try_after_connect_network
                            )
                        )
                    }
                }
            })
    }
}
