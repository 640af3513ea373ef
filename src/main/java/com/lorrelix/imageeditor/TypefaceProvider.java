package com.lorrelix.imageeditor;

import android.graphics.Typeface;

/** Makes the image editor's text typeface when it is first needed (ImageEditorConfigHolder). */
public interface TypefaceProvider {
    Typeface createTypeface();
}
