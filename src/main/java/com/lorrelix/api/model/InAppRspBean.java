package com.lorrelix.api.model;

/** The task server's answer to an in-app order report: the coins the user has now. */
public class InAppRspBean {
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    /** The coins the user has now. */
    public static class DataBean {
        private int coins;

        public int getCoins() {
            return coins;
        }
    }
}
