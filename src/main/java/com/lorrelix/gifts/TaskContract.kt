package com.lorrelix.gifts

import com.lorrelix.api.model.TaskListBean.DataBean.TasksBean

/** What the task presenters tell their screens, and what the screens ask of them. */
interface TaskContract {

    interface View {
        fun showLoading()
        fun hideLoading()
        fun showTasks(tasks: List<TasksBean>)
        fun showToast(message: String)
        fun showTaskResult(task: TasksBean, isReceive: Boolean)
        fun onTaskCompleted(taskName: String)
        fun updateCoins(coins: Int)
    }

    interface Presenter {
        fun loadTasks()
        fun finishTask(taskName: String)
        fun receiveCoin(taskName: String, coins: Int)
    }

    /** A screen that claims one task; loading and bus registration are optional. */
    interface TaskView {
        fun showLoading() {}
        fun hideLoading() {}
        fun onTaskCompleted(task: TasksBean)
        fun showToast(message: String)
        fun registerEvents() {}
        fun unregisterEvents() {}
    }

    interface TaskPresenterContract {
        fun claimTask(taskName: String)
    }
}
