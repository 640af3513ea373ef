package com.lorrelix.api.model;

/** The task server's answer to a coin exchange: result, message, and the coins left. */
public class ExchangeCoinBean {
    private String result;
    private String message;
    private DataBean data;

    public String getResult() {
        return result;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    /** The coins the user has after the exchange. */
    public static class DataBean {
        private int now_coins;

        public int getNow_coins() {
            return now_coins;
        }
    }
}
