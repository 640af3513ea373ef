package com.lorrelix.pic.model;

import com.lorrelix.api.model.GifBoardAdItem;

import java.io.File;

/** A gif or sticker of the expression board, stored as a file, or a sticker-pack ad in its grid. */
public class Gif {
    private final File file;
    private GifBoardAdItem ad;

    public Gif(File file) {
        this.file = file;
    }

    public Gif(GifBoardAdItem ad) {
        this.file = null;
        this.ad = ad;
    }

    public File getFile() {
        return file;
    }

    public GifBoardAdItem getAd() {
        return ad;
    }
}
