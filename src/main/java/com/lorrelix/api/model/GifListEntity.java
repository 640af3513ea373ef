package com.lorrelix.api.model;

import java.util.List;

/** The GIFs of a category or of a search, as the server lists them: each a name and a link. */
public class GifListEntity {
    private int result;
    private List<GifItem> data;

    public List<GifItem> getData() {
        return data;
    }

    public static class GifItem {
        private String name;
        private String url;

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
