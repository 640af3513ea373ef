package com.lorrelix.api.model;

/** The user's task account: name, id, icon, coins, and the end of the VIP time (ms). */
public class TaskAccount {
    private String nickname;
    private String user_id;
    private String icon;
    private int coins;
    private long vip_expired_at;

    public String getNickname() {
        return nickname;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getIcon() {
        return icon;
    }

    public int getCoins() {
        return coins;
    }

    public long getVip_expired_at() {
        return vip_expired_at;
    }
}
