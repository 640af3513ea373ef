package com.lorrelix.api.model;

/** An in-app purchase as it is reported to the task server: trade type (0 buy, 1 other) and the order. */
public class InAppOrderBean {
    private final int trade_type;
    private final String order_info;

    public InAppOrderBean(int tradeType, String orderInfo) {
        this.trade_type = tradeType;
        this.order_info = orderInfo;
    }
}
