package com.lorrelix.gifts

import com.lorrelix.api.model.TaskListBean.DataBean.TasksBean

/** What the task presenters tell their screens, and what the screens ask of them. */
interface TaskContract {

    interface View {
        fun showLoading()
        fun hideLoading()
        fun onTaskListLoaded(list: List<TasksBean>)
        fun showToast(message: String)
        /** A finished task (fromList false) or one whose coins were received (true). */
        fun onTaskItemClick(item: TasksBean, fromList: Boolean)
        fun onTaskTriggered(taskName: String)
        fun showCoinAward(coin: Int)
    }

    interface Presenter {
        fun loadTasks()
        fun completeTask(taskName: String)
        fun receiveCoins(taskName: String, coins: Int)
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
