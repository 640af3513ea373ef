package com.lorrelix.api.model;

/** The ad record behind a sticker-pack ad: its id and the advertised app. */
public class NewStickerAd {
    private Integer id;
    private String ad_app;

    public Integer getId() {
        return id;
    }

    public String getAd_app() {
        return ad_app;
    }
}
