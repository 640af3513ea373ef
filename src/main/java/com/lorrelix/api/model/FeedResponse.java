package com.lorrelix.api.model;

/**
 * The feedback server's answer with replies to the user's feedback.
 */
public class FeedResponse {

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
}
