/*
 * Builds a scrolling, single-column list of languages each time setup is called, from either the
 * source or the target tables. Each row shows a localized name, and a tap passes that row's code
 * and name to the listener. The row whose code equals the current source or target is drawn blue
 * and every other row black.
 */
package com.lorrelix.softkeyboard.translate;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrelix.softkeyboard.sa.R;

/**
 * The list of languages to translate from (source) or into (target). The current one is marked;
 * a tap reports its code and name.
 */
public class TranslateLangView extends ScrollView {
    /**
     * onCodeSelect receives a code from the tables below and the name already resolved from
     * resources.
     */
    public interface OnCodeSelectListener {
        void onCodeSelect(String code, String language);

        void onDismiss();
    }

    /**
     * Parallel to SOURCE_NAMES: index i in both describes the same language, and both hold 15
     * entries. The loop bound comes from the codes array, so a names array shorter than its codes
     * would throw.
     */
    private static final String[] SOURCE_CODES = {"ar", "en", "franco", "fr", "kk", "ru", "tr", "fa", "ko", "es",
            "it", "de", "az", "zh", "uz"};
    private static final int[] SOURCE_NAMES = {R.string.translate_arabic, R.string.translate_english,
            R.string.translate_franco, R.string.translate_french, R.string.translate_kazakh, R.string.translate_russian,
            R.string.translate_turkish, R.string.translate_persian, R.string.translate_korea, R.string.translate_spanish,
            R.string.translate_italian, R.string.translate_german, R.string.translate_azerbaijan,
            R.string.translate_chinese, R.string.translate_uzbek};
    /**
     * Parallel to TARGET_NAMES in the same way, with 29 entries each. The order differs from the
     * source tables, so kk is index 4 among sources but 16 among targets.
     */
    private static final String[] TARGET_CODES = {"ar", "en", "fr", "de", "it", "tr", "es", "ja", "ko", "zh", "ru",
            "pt", "el", "fa", "fil", "az", "kk", "uz", "ky", "tk", "qazaq", "id", "hi", "ur", "ka", "bg", "th", "uk", "pl"};
    private static final int[] TARGET_NAMES = {R.string.translate_arabic, R.string.translate_english,
            R.string.translate_french, R.string.translate_german, R.string.translate_italian, R.string.translate_turkish,
            R.string.translate_spanish, R.string.translate_japan, R.string.translate_korea, R.string.translate_chinese,
            R.string.translate_russian, R.string.translate_portugal, R.string.translate_greece, R.string.translate_persian,
            R.string.translate_philippines, R.string.translate_azerbaijan, R.string.translate_kazakh,
            R.string.translate_uzbek, R.string.translate_kyrgyzstan, R.string.translate_turkmen, R.string.translate_qazaq,
            R.string.translate_indonesia, R.string.translate_india, R.string.translate_urdu, R.string.translate_georgia,
            R.string.translate_bulgaria, R.string.translate_thailand, R.string.translate_ukraine, R.string.translate_poland};
    private OnCodeSelectListener listener;

    public TranslateLangView(Context context) {
        super(context);
    }

    public TranslateLangView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A row reads this field only when it is clicked, so a later change still applies; while it is
     * null, taps do nothing.
     */
    public void setOnCodeSelectListener(OnCodeSelectListener listener) {
        this.listener = listener;
    }

    /** Lists the sources (isSource) or the targets, the current one marked. */
    public void setup(String source, String target, boolean isSource, int imeCode) {
        // Drops the previous list first, since a ScrollView holds only one direct child.
        removeAllViews();
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        String[] codes = isSource ? SOURCE_CODES : TARGET_CODES;
        int[] names = isSource ? SOURCE_NAMES : TARGET_NAMES;
        // No row is marked when current is null or is not in the chosen table.
        String current = isSource ? source : target;
        for (int i = 0; i < codes.length; i++) {
            final String code = codes[i];
            // Resolved once per row, so the listener gets exactly the text that the row shows.
            final String name = getContext().getString(names[i]);
            TextView item = new TextView(getContext());
            item.setText(name);
            item.setTextSize(16);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(40, 28, 40, 28);
            item.setTextColor(code.equals(current) ? 0xFF1A73E8 : Color.BLACK);
            item.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCodeSelect(code, name);
                }
            });
            list.addView(item);
        }
        addView(list);
    }
}
