/*
 * Plain data for one light effect, with no checks of its own. A field absent from the JSON keeps
 * Java's default: 0, or null for the two arrays.
 */
package com.lorrelix.softkeyboard.skin;

import java.io.Serializable;

/**
 * A skin's light effect (particles, ripples, gradients), as stored in its info.json.
 */
public class EffectInfo implements Serializable {
    public int type;
    public float width;
    public float height;
    public float speedX;
    public float speedY;
    public float expandSpeed;
    public int rotateSpeed;
    public float radius;
    public float centerX;
    public float centerY;
    public int maxLife;
    public int maxCount;
    public int emmitSpeed;
    public float rippleWidth;
    public float rippleInitPos;
    public int[] colors;
    public float[] positions;
    public int tileMode;
}
