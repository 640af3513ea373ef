package com.lorrelix.pic.model;

import java.io.File;

/** One image of a delete/sort grid: the file and whether the user ticked it. */
public class GridImageItem {
    public File mFile;
    public String fileName;
    public boolean isSelected;

    public GridImageItem(File file, boolean isSelected) {
        this.mFile = file;
        this.fileName = file.getName();
        this.isSelected = isSelected;
    }

    public File getmFile() {
        return mFile;
    }
}
