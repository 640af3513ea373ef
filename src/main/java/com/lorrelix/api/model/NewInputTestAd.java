package com.lorrelix.api.model;

/**
 * One ad of the typing preview (new style): the app, its picture, whether it shows when the app
 * is installed, and what a tap does (action_type 1 open the link, 2 open the app, 3 open the
 * store page; install_action 1 applies action_type also when the app is installed).
 */
public class NewInputTestAd {
    private int id;
    private String ad_app;
    private String event_name;
    private String app_pkg;
    private String pic_url;
    private int is_install_show;
    private int install_action;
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

    public String getPic_url() {
        return pic_url;
    }

    public int getIs_install_show() {
        return is_install_show;
    }

    public int getInstall_action() {
        return install_action;
    }

    public int getAction_type() {
        return action_type;
    }

    public String getUrl() {
        return url;
    }
}
