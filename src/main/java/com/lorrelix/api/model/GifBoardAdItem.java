package com.lorrelix.api.model;

/** A sticker-pack ad placed first in an album grid of the expression board. */
public class GifBoardAdItem {
    private String packageName;
    private boolean installShow;
    private String adId;
    private NewStickerAd adNew;

    public String getPackageName() {
        return packageName;
    }

    /** Whether the ad still shows once its app is installed. */
    public boolean isInstallShow() {
        return installShow;
    }

    public String getAdId() {
        return adId;
    }

    public NewStickerAd getAdNew() {
        return adNew;
    }
}
