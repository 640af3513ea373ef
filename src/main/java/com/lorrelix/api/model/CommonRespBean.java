package com.lorrelix.api.model;

import java.util.List;

/** An ad server answer: result 0 on success, the items, the placement's data id and when to ask again. */
public class CommonRespBean<T> {
    private int result;
    private DataBean<T> data;

    public int getResult() {
        return result;
    }

    public DataBean<T> getData() {
        return data;
    }

    public static class DataBean<T> {
        private List<T> items;
        private String data_id;
        private Conf conf;

        public List<T> getItems() {
            return items;
        }

        public String getData_id() {
            return data_id;
        }

        public Conf getConf() {
            return conf;
        }
    }

    public static class Conf {
        /** Seconds since the epoch before which no new request is made. */
        private long next_request_time;

        public long getNext_request_time() {
            return next_request_time;
        }
    }
}
