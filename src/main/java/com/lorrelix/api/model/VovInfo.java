package com.lorrelix.api.model;

/** One key sound pack of the sound page: its name (its folder under filesDir/music), preview and zip. */
public class VovInfo {
    public String name;
    public String title;
    public String preview;
    public String url;
    /** A built-in sound (no download). */
    public transient boolean local;
}
