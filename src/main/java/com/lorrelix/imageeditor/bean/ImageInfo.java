package com.lorrelix.imageeditor.bean;

/** A picture the image editor offers: a drawable, and the name of the set it belongs to. */
public class ImageInfo {
    private final int resId;
    private final String name;

    public ImageInfo(int resId) {
        this(resId, null);
    }

    public ImageInfo(int resId, String name) {
        this.resId = resId;
        this.name = name;
    }
}
