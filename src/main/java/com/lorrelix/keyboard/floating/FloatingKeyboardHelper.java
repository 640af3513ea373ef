package com.lorrelix.keyboard.floating;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating keyboard's settings: floating on or off per orientation, its place and width per
 * orientation, its alpha, the one-hand state put aside while it floats, and game mode (the
 * keyboard floats by itself in the game apps of a list).
 */
public class FloatingKeyboardHelper {
    private static final float MIN_ALPHA = 0.3f;
    private static List<String> gamePackages = new ArrayList<>();
    private static String currentPackage = "";

    private static DisplayMetrics metrics() {
        return BaseApp.context.getResources().getDisplayMetrics();
    }

    public static boolean isLandscape() {
        return BaseApp.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortraitFloating() {
        return PrefsUtils.getBoolean("FLOATING_PORTRAIT", false);
    }

    public static void setPortraitFloating(boolean floating) {
        PrefsUtils.putBoolean("FLOATING_PORTRAIT", floating);
    }

    public static boolean isLandscapeFloating() {
        return PrefsUtils.getBoolean("FLOATING_LANDSCAPE", false);
    }

    public static void setLandscapeFloating(boolean floating) {
        PrefsUtils.putBoolean("FLOATING_LANDSCAPE", floating);
    }

    /** The floating setting of the current orientation. */
    public static boolean isFloatingEnabled() {
        return isLandscape() ? isLandscapeFloating() : isPortraitFloating();
    }

    /** Floating now: by the setting, or by game mode in a game app. */
    public static boolean isFloating() {
        return isFloatingEnabled() || (isGameMode() && gamePackages.contains(currentPackage));
    }

    public static boolean isFloatingMode() {
        return isFloating();
    }

    public static boolean isFloatingShown() {
        return isFloating();
    }

    /** A floating keyboard fills its own window: it takes no side or bottom padding. */
    public static boolean isFullscreen() {
        return isFloating();
    }

    public static boolean isGameMode() {
        return PrefsUtils.getBoolean("GAME_MODE", false);
    }

    public static void setGameMode(boolean on) {
        PrefsUtils.putBoolean("GAME_MODE", on);
    }

    public static void setGamePackages(List<String> packages) {
        gamePackages = new ArrayList<>(packages);
    }

    /** Notes the field's app, which decides game mode, and sets the alpha of a floating keyboard. */
    public static void onStartInputView(View contentView, EditorInfo info) {
        currentPackage = info == null || info.packageName == null ? "" : info.packageName;
        if (contentView != null) {
            contentView.setAlpha(isFloating() ? getAlpha() : 1f);
        }
    }

    public static float getAlpha() {
        return PrefsUtils.getFloat("FLOATING_ALPHA", 1f);
    }

    public static void setAlpha(float alpha) {
        PrefsUtils.putFloat("FLOATING_ALPHA", alpha);
    }

    /** Alpha 0.3..1 on a seek bar of 0..100. */
    public static float alphaToProgress(float alpha) {
        return (alpha - MIN_ALPHA) * 100f / (1f - MIN_ALPHA);
    }

    public static float progressToAlpha(int progress) {
        return MIN_ALPHA + (1f - MIN_ALPHA) * progress / 100f;
    }

    public static int getPortraitLeftMargin() {
        return PrefsUtils.getInt("FLOATING_P_LEFT", metrics().widthPixels / 10);
    }

    public static void setPortraitLeftMargin(int margin) {
        PrefsUtils.putInt("FLOATING_P_LEFT", margin);
    }

    public static int getPortraitBottomMargin() {
        return PrefsUtils.getInt("FLOATING_P_BOTTOM", metrics().heightPixels / 10);
    }

    public static void setPortraitBottomMargin(int margin) {
        PrefsUtils.putInt("FLOATING_P_BOTTOM", margin);
    }

    public static int getPortraitWidth() {
        return PrefsUtils.getInt("FLOATING_P_WIDTH", metrics().widthPixels * 4 / 5);
    }

    public static void setPortraitWidth(int width) {
        PrefsUtils.putInt("FLOATING_P_WIDTH", width);
    }

    public static int getLandscapeLeftMargin() {
        return PrefsUtils.getInt("FLOATING_L_LEFT", metrics().widthPixels / 4);
    }

    public static void setLandscapeLeftMargin(int margin) {
        PrefsUtils.putInt("FLOATING_L_LEFT", margin);
    }

    public static int getLandscapeBottomMargin() {
        return PrefsUtils.getInt("FLOATING_L_BOTTOM", metrics().heightPixels / 10);
    }

    public static void setLandscapeBottomMargin(int margin) {
        PrefsUtils.putInt("FLOATING_L_BOTTOM", margin);
    }

    public static int getLandscapeWidth() {
        return PrefsUtils.getInt("FLOATING_L_WIDTH", metrics().widthPixels / 2);
    }

    public static void setLandscapeWidth(int width) {
        PrefsUtils.putInt("FLOATING_L_WIDTH", width);
    }

    /** The key area's height while floating: a quarter of a portrait screen, 40% of a landscape one. */
    public static int getFloatingHeightPortrait() {
        return metrics().heightPixels / 4;
    }

    public static int getFloatingHeightLandscape() {
        return metrics().heightPixels * 2 / 5;
    }

    /** The one-hand mode and width in use when the keyboard started floating. */
    public static void saveOneHandState(int mode, int width) {
        PrefsUtils.putInt("FLOATING_ONE_HAND_MODE", mode);
        PrefsUtils.putInt("FLOATING_ONE_HAND_WIDTH", width);
    }

    public static int getSavedMode() {
        return PrefsUtils.getInt("FLOATING_ONE_HAND_MODE", 0);
    }

    public static int getSavedWidth() {
        return PrefsUtils.getInt("FLOATING_ONE_HAND_WIDTH", 0);
    }
}
