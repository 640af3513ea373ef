package com.lorrelix.ime.lang;

import com.lorrelix.keyboard.config.KeyboardConfig;

/**
 * Whether the dictionaries of the global keyboards are on the device: checked for a keyboard when
 * it is shown, and for all of them by the daily report.
 */
public class GlobalLangDownload {
    public static final GlobalLangDownload INSTANCE = new GlobalLangDownload();

    public void check(KeyboardConfig config) {
        if (config.isGlobalKeyboard()) {
            GlobalLangHelper.INSTANCE.refreshDownloadState(config);
        }
    }

    public void refresh() {
        GlobalLangHelper.INSTANCE.refreshDownloadState(null);
    }
}
