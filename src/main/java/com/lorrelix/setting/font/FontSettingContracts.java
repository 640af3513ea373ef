/*
 * Pairs the font settings view, which receives font lists and messages, with a presenter that has
 * start and onDestroy.
 */
package com.lorrelix.setting.font;

import java.util.List;

import model.FontItem;

public class FontSettingContracts {
    public interface ViewContract {
        void showMessage(String message);

        void showFonts(List<FontItem> fonts);
    }

    public interface PresenterContract {
        void start();

        void onDestroy();
    }
}
