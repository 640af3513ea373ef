package com.lorrelix.api.model;

/**
 * One ad of the mini settings (new style): the app, its texts and images for installed or not,
 * and what a tap does (action_type 1 open the link, 2 open the app, 3 open the store page).
 */
public class NewMiniSettingAd {
    private int id;
    private String ad_app;
    private String event_name;
    private String app_pkg;
    private String installed_image;
    private String installed_text;
    private String not_installed_image;
    private String not_installed_text;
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

    public String getInstalled_image() {
        return installed_image;
    }

    public String getInstalled_text() {
        return installed_text;
    }

    public String getNot_installed_image() {
        return not_installed_image;
    }

    public String getNot_installed_text() {
        return not_installed_text;
    }

    public int getAction_type() {
        return action_type;
    }

    public String getUrl() {
        return url;
    }
}
