package com.lorrelix.api.model;

/** The task config: seconds between config fetches and the share link host. */
public class TaskConfig {
    private int interval;
    private String sharelink;

    public int getInterval() {
        return interval;
    }

    public String getSharelink() {
        return sharelink;
    }
}
