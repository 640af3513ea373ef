package com.lorrelix.keyboard.config;

import android.content.res.Configuration;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.PrefsUtils;

/**
 * One-hand keyboard: a narrower keyboard pushed to one side, per orientation. Mode 0 is the full
 * keyboard, 10 and 20 the two sides; the free side shows the buttons that move or widen it.
 */
public class OneHandConfig {
    private static final OneHandConfig INSTANCE = new OneHandConfig();
    private static int pendingMode;
    private static int currentMode;

    public static OneHandConfig getInstance() {
        return INSTANCE;
    }

    /** The mode picked in the orientation panel, applied when the panel is confirmed. */
    public static int getPendingMode() {
        return pendingMode;
    }

    public static void setPendingMode(int mode) {
        pendingMode = mode;
    }

    /** The mode put aside while the keyboard is being resized, put back if the resize is dropped. */
    public static int getCurrentMode() {
        return currentMode;
    }

    public static void setCurrentMode(int mode) {
        currentMode = mode;
    }

    /** The mode in use before the orientation panel opened. */
    public static void savePosition(int position) {
        PrefsUtils.putInt("ONE_HAND_SAVED_POSITION", position);
    }

    private static boolean isLandscape() {
        return BaseApp.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    private static String key() {
        return isLandscape() ? "ONE_HAND_MODE_H" : "ONE_HAND_MODE_V";
    }

    public int getVerticalMode() {
        return PrefsUtils.getInt("ONE_HAND_MODE_V", 0);
    }

    public int getHorizontalMode() {
        return PrefsUtils.getInt("ONE_HAND_MODE_H", 0);
    }

    public String formatMode(int mode) {
        return mode == 20 ? "Left" : mode == 10 ? "Right" : "Off";
    }

    public int getMode() {
        return PrefsUtils.getInt(key(), 0);
    }

    public void setMode(int mode) {
        PrefsUtils.putInt(key(), mode);
    }

    public int getHandMode() {
        return getMode();
    }

    public int getPosition() {
        return getMode();
    }

    public int getImeType() {
        return getMode();
    }

    public void applyMode(int mode) {
        setMode(mode);
    }

    public void setImeOneHandPosition(int position) {
        setMode(position);
    }

    /** 0 turns one-hand mode off; another value turns it on at that side. */
    public void setHeight(int mode) {
        setMode(mode);
    }

    public boolean isEnabled() {
        return getMode() != 0;
    }

    public boolean isOneHand() {
        return isEnabled();
    }

    public boolean isOpen() {
        return isEnabled();
    }

    /** The keyboard's width in one-hand mode: 80% of the screen unless it was resized. */
    public int getWidth() {
        return PrefsUtils.getInt("ONE_HAND_WIDTH", BaseApp.context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
    }

    /** The free side's width beside a one-hand keyboard. */
    public int getMargin() {
        return BaseApp.context.getResources().getDisplayMetrics().widthPixels - getWidth();
    }

    public void reset() {
        setMode(0);
    }

    public void restore(int mode, int width) {
        setMode(mode);
        if (width != 0) {
            PrefsUtils.putInt("ONE_HAND_WIDTH", width);
        }
    }
}
