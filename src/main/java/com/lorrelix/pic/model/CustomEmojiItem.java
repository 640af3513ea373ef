package com.lorrelix.pic.model;

/**
 * A row of the custom emoji grid by its type: 1 a title, 2 a picture, 3 an empty cell, 4 the emoji
 * maker entry.
 */
public class CustomEmojiItem {
    private final int type;
    private String titleName;
    private ImageItem imageItem;
    /** A title row's pictures. */
    private java.util.List<ImageItem> contentList;

    public CustomEmojiItem(int type, ImageItem imageItem) {
        this.type = type;
        this.imageItem = imageItem;
    }

    public CustomEmojiItem(int type, String titleName) {
        this.type = type;
        this.titleName = titleName;
    }

    public int getType() {
        return type;
    }

    public String getTitleName() {
        return titleName;
    }

    public ImageItem getImageItem() {
        return imageItem;
    }

    public void setContentList(java.util.List<ImageItem> contentList) {
        this.contentList = contentList;
    }

    /** A picture: a file on the device (type 1) or, without a path, one at a URL (type 0). */
    public static class ImageItem {
        private final String name;
        private final String path;
        private String url;

        public ImageItem(String name, String path) {
            this.name = name;
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public String getPath() {
            return path;
        }

        public String getUrl() {
            return url;
        }

        public int getType() {
            return path != null ? 1 : 0;
        }
    }
}
