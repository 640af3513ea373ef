package com.lorrelix.softkeyboard.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * The keyboard background of a custom skin. Types: 1 solid colour, 2 gradient, 3 picture (a file,
 * possibly a GIF whose frames lie in gifDir). An AI picture keeps its task (the AI mark) and style.
 * Blur (fuzzy) applies to pictures.
 */
public class KeyboardSkin implements Serializable {
    public String styleId;
    private int type;
    private String name;
    private int color;
    private int[] gradientColor;
    private float fuzzy;
    private boolean aiSkin;
    private String aiMark;
    private boolean gif;
    private String gifDir;
    private String bkgPath;
    private ExpressSkin expressSkin;
    private transient Bitmap originBitmap;

    public void setAiSkinInfo(boolean aiSkin, String aiMark, String styleId) {
        this.aiSkin = aiSkin;
        this.aiMark = aiMark;
        this.styleId = styleId;
    }

    /** A bundled picture; false when it does not decode. */
    public boolean setBkg(Context context, InputStream in) {
        bkgPath = null;
        gif = false;
        originBitmap = BitmapFactory.decodeStream(in);
        return originBitmap != null;
    }

    /** A picture file (its first frame for a GIF); false when it does not decode. */
    public boolean setBkg(Context context, String path) {
        bkgPath = path;
        gif = isGifFile(path);
        originBitmap = BitmapFactory.decodeFile(path);
        return originBitmap != null;
    }

    /** A picture file; own says whether it lies in the skin's own folder (read the same either way). */
    public boolean setBkg(Context context, String path, boolean own) {
        return setBkg(context, path);
    }

    private static boolean isGifFile(String path) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(path)) {
            return in.read(head) == 4 && head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8';
        } catch (IOException e) {
            return false;
        }
    }

    /** The picture that blur starts from; read again from its file after the skin was restored. */
    public Bitmap getFuzzyBitmap() {
        if (originBitmap == null && bkgPath != null) {
            originBitmap = BitmapFactory.decodeFile(bkgPath);
        }
        return originBitmap;
    }

    public Bitmap getOriginBitmap() { return originBitmap; }
    public void setOriginBitmap(Bitmap originBitmap) { this.originBitmap = originBitmap; }
    public boolean isAiSkin() { return aiSkin; }
    public String getAiMark() { return aiMark; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public int[] getGradientColor() { return gradientColor; }
    public void setGradientColor(int[] gradientColor) { this.gradientColor = gradientColor; }
    public float getFuzzy() { return fuzzy; }
    public void setFuzzy(float fuzzy) { this.fuzzy = fuzzy; }
    public boolean isGif() { return gif; }
    public void setGifDir(String gifDir) { this.gifDir = gifDir; }
    public ExpressSkin getExpressSkin() { return expressSkin; }
    public void setExpressSkin(ExpressSkin expressSkin) { this.expressSkin = expressSkin; }
}
