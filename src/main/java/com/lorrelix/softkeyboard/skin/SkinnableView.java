package com.lorrelix.softkeyboard.skin;

import android.content.Context;

/**
 * A view that draws itself with the current skin. SkinManager.applySkin(View, boolean) calls it
 * for every such view in the tree it is given.
 */
public interface SkinnableView {
    void applyTheme(Context context);
}
