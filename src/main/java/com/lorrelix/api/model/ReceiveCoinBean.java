package com.lorrelix.api.model;

/** The task server's answer to taking a task's coins: the coins now and the task. */
public class ReceiveCoinBean {
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    /** The coins the user has now and the task. */
    public static class DataBean {
        private int now_coins;
        private TaskListBean.DataBean.TasksBean info;

        public int getNow_coins() {
            return now_coins;
        }

        public TaskListBean.DataBean.TasksBean getInfo() {
            return info;
        }
    }
}
