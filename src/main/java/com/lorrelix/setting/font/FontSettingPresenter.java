package com.lorrelix.setting.font;

import android.content.Context;

import com.lorrelix.softkeyboard.sa.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import model.FontItem;

/**
 * Builds the font list: per keyboard (Arabic 1126, French 1127, English 1128) a title and its default
 * font, then the fonts bundled under assets/fonts: "ReplaceFont..."/"EnReplaceFont..." as
 * replacement fonts (1125), the others as Arabic keyboard fonts, each shown by its preview picture.
 */
public class FontSettingPresenter implements FontSettingContracts.PresenterContract {

    private final FontSettingContracts.ViewContract view;

    public FontSettingPresenter(FontSettingContracts.ViewContract view) {
        this.view = view;
    }

    @Override
    public void start() {
        Context context = (Context) view;
        String defaultLabel = context.getString(R.string.font_default);
        List<FontItem> fonts = new ArrayList<>();
        fonts.add(new FontItem(0, 0, context.getString(R.string.font_title_arabic), "", null, 0));
        fonts.add(new FontItem(1, 1126, "default", null, defaultLabel, 0));
        List<FontItem> replaceFonts = new ArrayList<>();
        String[] files;
        try {
            files = context.getAssets().list("fonts");
        } catch (IOException e) {
            files = null;
        }
        for (String name : files == null ? new String[0] : files) {
            if (name.startsWith("ReplaceFont") || name.startsWith("EnReplaceFont")) {
                replaceFonts.add(new FontItem(1, 1125, name, null, name, 0));
            } else {
                // Shown by its preview picture, drawable font_<file name less its extension>.
                fonts.add(new FontItem(1, 1126, name, null, null, context.getResources().getIdentifier(
                        "font_" + name.substring(0, name.lastIndexOf('.')).toLowerCase(), "drawable", context.getPackageName())));
            }
        }
        fonts.addAll(replaceFonts);
        fonts.add(new FontItem(0, 0, context.getString(R.string.font_title_french), "", null, 0));
        fonts.add(new FontItem(1, 1127, "defaultFr", null, defaultLabel, 0));
        fonts.add(new FontItem(0, 0, context.getString(R.string.font_title_english), "", null, 0));
        fonts.add(new FontItem(1, 1128, "defaultEn", null, defaultLabel, 0));
        view.showFonts(fonts);
    }

    @Override
    public void onDestroy() {
    }
}
