package com.lorrelix.api.model;

import java.util.List;

/**
 * The feedback server's answer with replies to the user's feedback: result 0 on success, t the
 * server's time of the answer, data the replies.
 */
public class FeedResponse {

    private int result;
    private long t;
    private List<FeedDetail> data;

    public boolean isSuccess() {
        return result == 0;
    }

    public long getT() {
        return t;
    }

    public List<FeedDetail> getData() {
        return data;
    }

    /** One reply: its text and the server time it was written. */
    public static class FeedDetail {
        private String reply;
        private long reply_time;

        public String getReply() {
            return reply;
        }

        public long getReply_time() {
            return reply_time;
        }
    }

    /** The answer to an image upload: result 0 and the stored image's path. */
    public static class Upload {
        private int result;
        private String path;

        public boolean isSuccess() {
            return result == 0;
        }

        public String getPath() {
            return path;
        }
    }
}
