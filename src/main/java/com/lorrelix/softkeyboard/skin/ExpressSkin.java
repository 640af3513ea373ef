package com.lorrelix.softkeyboard.skin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

/**
 * The colours of the expression boards (emoji, stickers, gifs) of a skin: top bar, middle page
 * and bottom bar, as "#AARRGGBB". A skin folder keeps them in express.json.
 */
public class ExpressSkin implements Serializable {
    static final String FILE_NAME = "express.json";

    public String topBkg;
    public String topColor;
    public String topSel;
    public String midBkg;
    public String midColor;
    public String midPress;
    public String bottomBkg;
    public String bottomColor;
    public String bottomShadow;
    public String bottomSel;

    /** The colour of a "#AARRGGBB" value; 0 (transparent) when it is unset or unreadable. */
    public int parse(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public Drawable getTopSelDrawable() {
        return selectable(topSel);
    }

    public Drawable getBottomSelDrawable() {
        return selectable(bottomSel);
    }

    public Drawable getBottomLongPressDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(parse(bottomSel)));
        drawable.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        return drawable;
    }

    private Drawable selectable(String color) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(parse(color)));
        drawable.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        return drawable;
    }

    /** Writes the express colours into a skin folder; nothing when there are none. */
    public static void saveExpress(ExpressSkin expressSkin, File skinDir) {
        if (expressSkin == null) {
            return;
        }
        try (Writer writer = new FileWriter(new File(skinDir, FILE_NAME))) {
            new Gson().toJson(expressSkin, ExpressSkin.class, writer);
        } catch (Exception ignored) {
        }
    }

    /** Reads the current skin's express colours again from its folder, where they may have been saved since it was loaded. */
    public static void resolveFile(Context context) {
        Skin skin = SkinManager.getCurrentSkin();
        if (skin != null) {
            skin.readExpress(new File(SkinManager.getSkinDir(context, skin)));
        }
    }

    /** Reads the express colours of a skin folder into this skin; keeps its own when there are none. */
    void readExpress(File skinDir) {
        File file = new File(skinDir, FILE_NAME);
        if (!file.exists()) {
            return;
        }
        try (Reader reader = new FileReader(file)) {
            ExpressSkin read = new Gson().fromJson(reader, ExpressSkin.class);
            topBkg = read.topBkg;
            topColor = read.topColor;
            topSel = read.topSel;
            midBkg = read.midBkg;
            midColor = read.midColor;
            midPress = read.midPress;
            bottomBkg = read.bottomBkg;
            bottomColor = read.bottomColor;
            bottomShadow = read.bottomShadow;
            bottomSel = read.bottomSel;
        } catch (Exception ignored) {
        }
    }
}
