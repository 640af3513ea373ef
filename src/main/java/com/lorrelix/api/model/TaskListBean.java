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

        /**
         * One task: its name, texts, the coins it gives (first entry per completion), how many
         * completions are left today and how many finished completions wait for their coins.
         */
        public static class TasksBean {
            private String name;
            private String title;
            private String description;
            private String display_name;
            private List<Object> coins;
            private int completions_left;
            private int award_times;

            public String getName() {
                return name;
            }

            public String getTitle() {
                return title;
            }

            public String getDescription() {
                return description;
            }

            public String getDisplay_name() {
                return display_name;
            }

            public List<Object> getCoins() {
                return coins;
            }

            public int getCompletions_left() {
                return completions_left;
            }

            public int getAward_times() {
                return award_times;
            }
        }
    }
}
