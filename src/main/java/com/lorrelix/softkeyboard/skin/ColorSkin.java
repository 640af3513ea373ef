package com.lorrelix.softkeyboard.skin;

import java.io.Serializable;

/** The text colours and font of a custom skin: key text, function key text, colourful or not. */
public class ColorSkin implements Serializable {
    private int keyColor;
    private int funKeyColor;
    private boolean colorFul;
    private String fontName;

    public int getKeyColor() { return keyColor; }
    public void setKeyColor(int keyColor) { this.keyColor = keyColor; }
    public int getFunKeyColor() { return funKeyColor; }
    public void setFunKeyColor(int funKeyColor) { this.funKeyColor = funKeyColor; }
    public boolean isColorFul() { return colorFul; }
    public void setColorFul(boolean colorFul) { this.colorFul = colorFul; }
    public String getFontName() { return fontName; }
    public void setFontName(String fontName) { this.fontName = fontName; }
}
