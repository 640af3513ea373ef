package com.lorrelix.api.model;

/** A subscription order as it is reported to the task server. */
public class OrderBean {
    private final String order_info;

    public OrderBean(String orderInfo) {
        this.order_info = orderInfo;
    }
}
