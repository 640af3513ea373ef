package com.lorrelix.api.model;

import java.io.Serializable;

/**
 * One splash ad (new style), handed to the splash screen in its "adKey" extra: the app, and what
 * a tap does (action_type 1 open the link, 2 open the app, 3 open the store page).
 */
public class NewSplashAd implements Serializable {
    private int id;
    private String ad_app;
    private String event_name;
    private String app_pkg;
    private int action_type;
    private String url;

    public int getId() {
        return id;
    }

    public String getAd_app() {
        return ad_app;
    }

    public String getEvent_name() {
        return event_name;
    }

    public String getApp_pkg() {
        return app_pkg;
    }

    public int getAction_type() {
        return action_type;
    }

    public String getUrl() {
        return url;
    }
}
