package com.lorrelix.softkeyboard.translate;

import android.content.Context;
import android.text.TextUtils;

/**
 * Tap translate: a copied text is shown translated in the floating translate window, once per
 * text (the cache holds the last one until cleared).
 */
public class TranslateHelper {
    private static TranslateHelper instance;
    private static String lastText;
    private final Context context;

    private TranslateHelper(Context context) {
        this.context = context;
    }

    public static synchronized TranslateHelper getInstance(Context context) {
        if (instance == null) {
            instance = new TranslateHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public static void clearCache() {
        lastText = null;
    }

    /** Closes the floating translate window. */
    public static void dismiss() {
        FloatTranslateActivity.finishShown();
    }

    /** The keyboard's configuration changed: the window is closed, as its size no longer fits. */
    public static void refresh(Context keyboard) {
        dismiss();
    }

    public void translate(String text) {
        if (TextUtils.isEmpty(text) || text.equals(lastText)) {
            return;
        }
        lastText = text;
        FloatTranslateActivity.start(context, text);
    }
}
