/*
 * Supplies Arabic keyboard defaults and key icons. The default config is the first entry from the
 * app's config manager, or a newly built Arabic config when that lookup fails. The delete and
 * enter icons follow one pattern: without a key skin they use a bundled drawable that is tinted or
 * cleared of tint, and with a skin they come from the skin's own image file, with the same bundled
 * drawable passed to the loader as its fallback resource.
 */
package com.lorrelix.customskin;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;

import com.lorrelix.keyboard.config.KeyboardApp;
import com.lorrelix.keyboard.config.KeyboardConfig;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.KeyDrawableLoader;
import com.lorrelix.softkeyboard.skin.KeySkin;
import com.lorrelix.softkeyboard.skin.SkinManager;

public class ArabicKeyboardHelper {
    public static KeyboardConfig getDefaultKeyboardConfig() {
        try {
            // Any exception here, such as an empty config list, a null app instance or an element
            // of another type, falls through to the catch branch and builds a config for the
            // Arabic XML layout.
            return (KeyboardConfig) KeyboardApp.instance.getConfigManager().getConfigs().get(0);
        } catch (Exception ignore) {
            return KeyboardConfig.builder().language("arabic").xmlId(R.xml.keyboard_arabic).build();
        }
    }

    public static Drawable getDeleteDrawable(Context context, KeySkin keySkin ,int color, boolean ios){
        // The color and ios arguments matter only on this branch; a skinned icon ignores both.
        if (keySkin==null){
            Drawable drawable =  tintDrawable(ResourcesCompat.getDrawable(context.getResources(),
                            R.drawable.ic_key_delete_arabic_ios, null),
                    color, ios);
            return drawable;
        }else {
            Drawable drawable = KeyDrawableLoader.loadKeyDrawable(context, keySkin,
                    "ic_key_delete_arabic.png",
                    R.drawable.ic_key_delete_arabic_ios);
            return drawable;
        }

    }
    public static Drawable getEnterDrawable(Context context, KeySkin keySkin ,int color, boolean ios){
        // Same two branches as the delete icon, using the enter images.
        if (keySkin==null){
            Drawable drawable =  tintDrawable(ResourcesCompat.getDrawable(context.getResources(),
                            R.drawable.ic_key_enter_arabic_ios, null),
                    color, ios);
            return drawable;
        }else {
            Drawable drawable = KeyDrawableLoader.loadKeyDrawable(context, keySkin,
                    "ic_key_enter_arabic.png",
                    R.drawable.ic_key_enter_arabic_ios);
            return drawable;
        }

    }
    private static Drawable tintDrawable(Drawable source, int color, boolean ios) {
        // The ios flag takes priority, so when it is true the color argument has no effect.
        if (ios) {
            return SkinManager.clearTint(source);
        }
        return SkinManager.applyTint(source, color);
    }
}
