package com.lorrelix.api.model;

/** The task server's token answer: server time (s), the etoken and the account. */
public class ETokenBean {
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    /** Server time in seconds, the etoken and the account. */
    public static class DataBean {
        private int t;
        private String etoken;
        private TaskAccount account;

        public int getT() {
            return t;
        }

        public String getEtoken() {
            return etoken;
        }

        public TaskAccount getAccount() {
            return account;
        }
    }
}
