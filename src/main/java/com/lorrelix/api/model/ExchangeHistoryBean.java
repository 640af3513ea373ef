/*
 * Holds the exchange history answer, one level per JSON object. A level the server omits stays
 * null, so read data, then the list, with checks at each step.
 */
package com.lorrelix.api.model;

import java.util.List;

/** The goods the user has bought with coins. */
public class ExchangeHistoryBean {
    /**
     * The field names exchange_history and goods_name keep the answer's snake_case keys, so
     * renaming them changes what is read.
     */
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private List<Record> exchange_history;

        public List<Record> getExchange_history() {
            return exchange_history;
        }
    }

    public static class Record {
        private String goods_name;

        public String getGoods_name() {
            return goods_name;
        }
    }
}
