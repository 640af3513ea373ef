package com.lorrelix.api.model;

/**
 * One page of a skin preview: an image, or an .mp4 video with a still cover image.
 */
public class VipSkinPreview {
    private final String url;
    private final String imageUrl;
    private final boolean mp4;
    private boolean debug;

    /** A video page: url plays, thumb is the cover shown before playing. */
    public VipSkinPreview(String url, String thumb) {
        this.url = url;
        this.imageUrl = thumb;
        this.mp4 = true;
    }

    /** A page of url; mp4 tells whether it is a video (then url is its own cover). */
    public VipSkinPreview(String url, boolean mp4) {
        this.url = url;
        this.imageUrl = url;
        this.mp4 = mp4;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isMp4() {
        return mp4;
    }

    /** Set for previews shown from the skin editor (no analytics), not for the store's pages. */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}
