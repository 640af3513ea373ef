/*
 * Declares one operation that builds and returns a stored skin from a skin, a custom skin and a
 * preview bitmap.
 */
package com.lorrelix.customskin;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorrelix.softkeyboard.skin.CustomSkin;
import com.lorrelix.softkeyboard.skin.Skin;

public interface SkinGenerator {
    Skin generate(Context context, Skin skin, CustomSkin customSkin, Bitmap preview);
}
