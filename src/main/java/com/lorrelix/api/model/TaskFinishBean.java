package com.lorrelix.api.model;

/** The task server's answer to a finished task: the task as it is now. */
public class TaskFinishBean {
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    /** The finished task. */
    public static class DataBean {
        private TaskListBean.DataBean.TasksBean info;

        public TaskListBean.DataBean.TasksBean getInfo() {
            return info;
        }
    }
}
