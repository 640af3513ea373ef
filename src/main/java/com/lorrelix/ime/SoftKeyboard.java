package com.lorrelix.ime;

import com.lorrelix.softkeyboard.sa.R;

/**
 * The keyboard's input method service, as the manifest names it. While it runs, the app's screens
 * reach it through getInstance().
 */
public class SoftKeyboard extends LorrelixSoftKeyboard {
    private static SoftKeyboard instance;

    public static SoftKeyboard getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /** The language code of the keyboard in use ("ar", "en", "fr" or a global keyboard's). */
    public String getLocale() {
        String language = getCurrentLanguage();
        if ("english".equals(language)) {
            return "en";
        }
        if ("french".equals(language)) {
            return "fr";
        }
        if (getKeyboardConfig() != null && getKeyboardConfig().getLanguageItem() != null) {
            return getKeyboardConfig().getLanguageItem().getSourceCode();
        }
        return "ar";
    }

    /** A glide's letters go where typed keys go: the English keyboard's to its helper. */
    @Override
    public void onSlide(char[] keys) {
        (isEnglishMode() ? getFloatingHelper() : getCandidateController()).onSlide(keys);
    }

    public int getCandidateHeight() {
        return getResources().getDimensionPixelSize(R.dimen.candidate_height);
    }

    @Override
    public void refreshKeyboardState() {
        if (getKeyboardView() != null) {
            getKeyboardView().invalidateAllKeys();
        }
    }

    @Override
    public void updateFloatingState() {
        updateFullscreenMode();
    }

    @Override
    public void setLayoutMode(int layoutMode) {
        if (getKeyboardView() != null) {
            getKeyboardView().requestLayout();
        }
    }
}
