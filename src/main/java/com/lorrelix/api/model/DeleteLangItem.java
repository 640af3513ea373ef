package com.lorrelix.api.model;

/** A downloaded language dictionary the user may delete: its key and the name shown. */
public class DeleteLangItem {
    public final String key;
    public final String name;
    public boolean checked;

    public DeleteLangItem(String key, String name) {
        this.key = key;
        this.name = name;
    }
}
