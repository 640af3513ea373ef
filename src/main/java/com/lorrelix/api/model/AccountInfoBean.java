package com.lorrelix.api.model;

/** The task server's account answer: result 0 is success, data holds the account. */
public class AccountInfoBean {
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    /** The account payload. */
    public static class DataBean {
        private TaskAccount account;

        public TaskAccount getAccount() {
            return account;
        }
    }
}
