package com.lorrelix.pic.model;

import java.io.File;

/** A gif or sticker of the expression board, stored as a file. */
public class Gif {
    private final File file;

    public Gif(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
