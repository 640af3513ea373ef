package com.lorrelix.softkeyboard.skin;

import java.io.Serializable;

/** The images of one key in a skin: the icon drawn on it, by file name. */
public class KeyInfo implements Serializable {
    private String foreIconName;

    public String getForeIconName() {
        return foreIconName;
    }
}
