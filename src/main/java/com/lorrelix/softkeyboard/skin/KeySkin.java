package com.lorrelix.softkeyboard.skin;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The keys of a custom skin: either plain keys (a colour, its alpha, a border and a corner) or a
 * colourful key style, named after its folder, that brings its own key images and colours.
 */
public class KeySkin implements Serializable {
    /** Skin files are drawn for this density; saved corners are given in it. */
    private static final float SKIN_DPI = 480f;

    public String name;
    public ColorsBean colorsBean;
    public transient JSONObject colorsJson;
    public HashMap<String, KeyInfo> keyInfoMap;
    public Map<String, Patch9InfoParam> nineInfoMap;
    public EffectInfo effectInfo;
    /** The alpha sliders' positions, for plain and colourful keys. */
    public int currentPosition;
    public int currentColorfulPosition;
    private int color;
    private int alpha;
    private int colorfulAlpha;
    private int border;
    private int corner;

    public boolean isColorful() {
        return !TextUtils.isEmpty(name);
    }

    /** Plain keys without a fill. */
    public boolean isTransparentBkg() {
        return Color.alpha(color) == 0;
    }

    /** The corner (in this device's pixels) in the pixels of the skin files. */
    public int getSaveCorner(Context context) {
        return Math.round(corner * SKIN_DPI / context.getResources().getDisplayMetrics().densityDpi);
    }

    public int getCorner() { return corner; }
    public void setCorner(int corner) { this.corner = corner; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int getAlpha() { return alpha; }
    public void setAlpha(int alpha) { this.alpha = alpha; }
    public int getColorfulAlpha() { return colorfulAlpha; }
    public void setColorfulAlpha(int colorfulAlpha) { this.colorfulAlpha = colorfulAlpha; }
    public int getBorder() { return border; }
    public void setBorder(int border) { this.border = border; }
}
