package com.lorrelix.ime.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.softkeyboard.skin.Skin;
import com.lorrelix.softkeyboard.skin.SkinManager;

/**
 * The keyboard fonts (assets fonts/name): the current skin's, else the one chosen in the font
 * settings, DEFAULT_FONT for the Arabic keyboards (ime mode 13), DEFAULT_EN_FONT for the others; and
 * the candidate text size index.
 */
public class FontManager {
    private static final FontManager INSTANCE = new FontManager();
    private Typeface typeface = Typeface.DEFAULT;

    public static FontManager getInstance() {
        return INSTANCE;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    /** Texts, titles, tabs and numbers of the app's screens are drawn in the chosen font too. */
    public Typeface getTextTypeface() {
        return typeface;
    }

    public Typeface getTitleTypeface() {
        return typeface;
    }

    public Typeface getTabTypeface() {
        return typeface;
    }

    public Typeface getNumberTypeface() {
        return typeface;
    }

    public Typeface getDigitTypeface() {
        return typeface;
    }

    /** Index into the text_size_change_candidate sizes. */
    public int getSizeIndex() {
        return PrefsUtils.getInt("CANDIDATE_TEXT_SIZE_INDEX", 1);
    }

    /** Loads the skin's font, else the one for the ime mode, and redraws the keyboard view with it. */
    public void apply(Context context, View keyboardView, int mode) {
        Skin skin = SkinManager.getCurrentSkin();
        String name = skin != null && !TextUtils.isEmpty(skin.getFont()) ? skin.getFont()
                : PrefsUtils.getString(context, mode == 13 ? "DEFAULT_FONT" : "DEFAULT_EN_FONT", "");
        typeface = load(name);
        if (keyboardView != null) {
            keyboardView.invalidate();
        }
    }

    private static Typeface load(String name) {
        if (TextUtils.isEmpty(name)) {
            return Typeface.DEFAULT;
        }
        try {
            return Typeface.createFromAsset(BaseApp.context.getAssets(), "fonts/" + name);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }
}
