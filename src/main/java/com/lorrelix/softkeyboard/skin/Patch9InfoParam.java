package com.lorrelix.softkeyboard.skin;

import java.io.Serializable;

/**
 * The stretchable area of a skin image, as the pixels kept fixed on each side. Kept in info.json
 * under nineInfoMap, keyed by the image's file name.
 */
public class Patch9InfoParam implements Serializable {
    int borderLeft;
    int borderTop;
    int borderRight;
    int borderBottom;

    public void setBorderLeft(int borderLeft) {
        this.borderLeft = borderLeft;
    }

    public void setBorderTop(int borderTop) {
        this.borderTop = borderTop;
    }

    public void setBorderRight(int borderRight) {
        this.borderRight = borderRight;
    }

    public void setBorderBottom(int borderBottom) {
        this.borderBottom = borderBottom;
    }

    /** Scales the borders, e.g. when the image is scaled for another screen density. */
    public void scale(float ratio) {
        borderLeft = Math.round(borderLeft * ratio);
        borderTop = Math.round(borderTop * ratio);
        borderRight = Math.round(borderRight * ratio);
        borderBottom = Math.round(borderBottom * ratio);
    }
}
