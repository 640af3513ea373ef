package com.lorrelix.api.model;

import com.lorrelix.pic.model.GifAlbum;

import java.util.List;

/** The album server's answer: the sticker albums to download and the albums the banner shows. */
public class AlbumListEntity {
    private int code = -1;
    private Data data;

    public boolean isSuccess() {
        return code == 0 && data != null;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<GifAlbum> albums;
        private List<GifAlbum> banners;

        public List<GifAlbum> getAlbums() {
            return albums;
        }

        public List<GifAlbum> getBanners() {
            return banners;
        }
    }
}
