/*
 * Describes one background choice of the skin editor as a mutable value. Its type is fixed at
 * construction, and every other field keeps Java's default (null, false or 0) until a setter fills
 * it. Callers decide from getType() which fields to read, and nothing here checks that the fields
 * set fit the type.
 */
package com.lorrelix.api.model;

import com.lorrelix.softkeyboard.skin.ExpressSkin;

/**
 * One keyboard background choice of the custom skin editor. Types: 1 solid colour, 2 gradient,
 * 3 local image path, 4 bundled asset, 5 camera, 6 gallery, 7 network image.
 */
public class KeyboardBkgInfo {
    /**
     * Final, so a choice of another kind needs a new object.
     */
    private final int type;
    private String name;
    private ExpressSkin expressSkin;
    private boolean gif;
    private String gifPath;
    private int color;
    /**
     * The array is stored and returned by reference, so changing it from outside changes this
     * object.
     */
    private int[] gradientColor;
    private String path;
    private int defaultFontColor;

    public KeyboardBkgInfo(int type) {
        this.type = type;
    }

    public int getType() { return type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ExpressSkin getExpressSkin() { return expressSkin; }
    public boolean isGif() { return gif; }
    public void setGif(boolean gif) { this.gif = gif; }
    public String getGifPath() { return gifPath; }
    public void setGifPath(String gifPath) { this.gifPath = gifPath; }
    public int getColor() { return color; }
    public int[] getGradientColor() { return gradientColor; }
    public String getPath() { return path; }
    public int getDefaultFontColor() { return defaultFontColor; }
    public void setColor(int color) { this.color = color; }
    public void setGradientColor(int[] gradientColor) { this.gradientColor = gradientColor; }
    public void setPath(String path) { this.path = path; }
    public void setDefaultFontColor(int defaultFontColor) { this.defaultFontColor = defaultFontColor; }
}
