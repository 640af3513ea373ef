package com.lorrelix.api.model;

/** A task was finished on the task server; item is the task as the server returned it. */
public class FinishTaskEvent {
    private final TaskListBean.DataBean.TasksBean item;

    public FinishTaskEvent(TaskListBean.DataBean.TasksBean item) {
        this.item = item;
    }

    public TaskListBean.DataBean.TasksBean getItem() {
        return item;
    }
}
