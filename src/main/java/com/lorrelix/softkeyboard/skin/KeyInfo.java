package com.lorrelix.softkeyboard.skin;

import java.io.Serializable;

/**
 * The images of one key in a skin, by file name in the skin folder: its background and the icon
 * drawn on it. Kept in info.json under keyInfoMap, keyed by key code (e.g. "-5") or by
 * keyboard name plus key code.
 */
public class KeyInfo implements Serializable {
    private String bkgUpIconName;
    private String foreIconName;

    public void setBkgUpIconName(String bkgUpIconName) {
        this.bkgUpIconName = bkgUpIconName;
    }

    public String getForeIconName() {
        return foreIconName;
    }
}
