package com.lorrelix.api.model;

import java.util.List;

/** The ad statistics config the ad server hands out: batch sizes, log intervals, muted events. */
public class NewAdConfig {
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /** The server time, in seconds. */
        private long timestamp;
        private ConfBean conf;

        public long getTimestamp() {
            return timestamp;
        }

        public ConfBean getConf() {
            return conf;
        }

        public static class ConfBean {
            private int flush_bulk_size;
            private int max_batch_size;
            private int log_request_interval;
            private float log_request_interval_range;
            private List<String> event_black_list;
            private int disable_report;
            /** When to ask again, in seconds. */
            private long next_request_time;

            public int getFlush_bulk_size() {
                return flush_bulk_size;
            }

            public int getMax_batch_size() {
                return max_batch_size;
            }

            public int getLog_request_interval() {
                return log_request_interval;
            }

            public float getLog_request_interval_range() {
                return log_request_interval_range;
            }

            public List<String> getEvent_black_list() {
                return event_black_list;
            }

            public int getDisable_report() {
                return disable_report;
            }

            public long getNext_request_time() {
                return next_request_time;
            }
        }
    }
}
