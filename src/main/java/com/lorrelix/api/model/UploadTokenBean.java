package com.lorrelix.api.model;

/** The upload token answer: result 0 with the token and the host to upload to. */
public class UploadTokenBean {
    public int result = -1;
    public Data data = new Data();

    public static class Data {
        public String token;
        public String upload_host;
    }
}
