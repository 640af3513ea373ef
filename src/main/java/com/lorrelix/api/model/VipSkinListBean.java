package com.lorrelix.api.model;

import java.util.Map;

/** The skins that are VIP skins, each with its price in coins. */
public class VipSkinListBean {
    private int result;
    private DataBean data;

    public int getResult() {
        return result;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private Map<String, Integer> skin_prices;

        public Map<String, Integer> getSkin_prices() {
            return skin_prices;
        }
    }
}
