package com.lorrelix.softkeyboard.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import androidx.core.content.ContextCompat;

import java.util.Collections;
import java.util.Map;

/**
 * The keyboard's skin: with no skin installed the default skin is current, whose key icons are
 * the app's own drawables.
 */
public class SkinManager {
    public static boolean useDefaultIcons = true;
    private static final Skin defaultSkin = new Skin();

    public static Skin getSkin() {
        return defaultSkin;
    }

    public static boolean isUsingSkin() {
        return false;
    }

    public static Map<String, KeyInfo> getKeyInfoMap() {
        return Collections.emptyMap();
    }

    public static boolean hasSkinIcon(Context context, String name) {
        return false;
    }

    public static Bitmap getSkinBitmap(Context context, String name) {
        return null;
    }

    /** The skin's image of that name; the default skin has none, so the resource defRes. */
    public static Drawable getSkinDrawable(Context context, String name, int defRes) {
        return ContextCompat.getDrawable(context, defRes);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static StateListDrawable createStateListDrawable(Context context, StateIcon<?>... icons) {
        StateListDrawable drawable = new StateListDrawable();
        for (StateIcon<?> icon : icons) {
            drawable.addState(icon.states, getSkinDrawable(context, icon.name, (Integer) icon.fallback));
        }
        return drawable;
    }
}
