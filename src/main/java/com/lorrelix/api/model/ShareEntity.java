/*
 * Wraps the server's share payload in data: a title, the content text and four links (qqUrl,
 * wxUrl, picUrl, apkUrl), exposed through getters only.
 */
package com.lorrelix.api.model;

/**
 * The share texts and links the server hands out for sharing the app.
 */
public class ShareEntity {

    /**
     * Null when the answer holds no data object, so callers check it before reading any text or
     * link.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String title;
        private String content;
        private String qqUrl;
        private String picUrl;
        private String wxUrl;
        private String apkUrl;

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getQqUrl() {
            return qqUrl;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public String getWxUrl() {
            return wxUrl;
        }

        public String getApkUrl() {
            return apkUrl;
        }
    }
}
