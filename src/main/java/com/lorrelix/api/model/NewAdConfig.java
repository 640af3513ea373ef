package com.lorrelix.api.model;

import java.util.List;

/** The ad statistics settings the server gives: result 0 on success, its time (s) and the settings. */
public class NewAdConfig {
    public int result;
    public DataBean data;

    public static class DataBean {
        public long timestamp;
        public ConfBean conf;

        public static class ConfBean {
            public int flush_bulk_size;
            public int max_batch_size;
            public int log_request_interval;
            public float log_request_interval_range;
            public List<String> event_black_list;
            public int disable_report;
            public long next_request_time;
        }
    }
}
