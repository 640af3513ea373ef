package com.lorrelix.softkeyboard.skin;

import android.graphics.Bitmap;

/**
 * A skin background made from one bitmap and its stretch borders.
 */
public interface PreviewBackground {
    Bitmap getBitmap();

    Patch9InfoParam getNinePatchInfo();
}
