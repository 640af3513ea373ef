package com.lorrelix.keyboard.led;

/** The size of the board the light effect plays on (the keys and the candidate bar). */
public class LedBoardHelper {
    public static final LedBoardHelper INSTANCE = new LedBoardHelper();
    private float width;
    private float height;

    public void setBoardSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
