package com.lorrelix.baselibrary.event;

import java.io.Serializable;

/** One ad among the skin store rows: its id and the advertised app, as the ad reports name them. */
public class NewSkinListAd implements Serializable {
    private int id;
    private String ad_app;

    public int getId() {
        return id;
    }

    public String getAd_app() {
        return ad_app;
    }
}
