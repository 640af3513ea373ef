package com.lorrelix.api.model;

import java.util.List;

/** The task server's list of tasks for the user. */
public class TaskListBean {
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<TasksBean> tasks;

        public List<TasksBean> getTasks() {
            return tasks;
        }

        /** One task: its name, the coins it gives, and whether it is done and its coins taken. */
        public static class TasksBean {
            private String task_name;
            private int coins;
            private int status;

            public String getTask_name() {
                return task_name;
            }

            public int getCoins() {
                return coins;
            }

            public int getStatus() {
                return status;
            }
        }
    }
}
