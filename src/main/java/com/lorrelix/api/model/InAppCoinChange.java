package com.lorrelix.api.model;

/** The coins an in-app purchase added to the task account. */
public class InAppCoinChange {
    private final int coin;

    public InAppCoinChange(int coin) {
        this.coin = coin;
    }

    public int getCoin() {
        return coin;
    }
}
