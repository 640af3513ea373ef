package com.lorrelix.quicktext;

import android.content.Context;
import android.graphics.Color;
import android.inputmethodservice.InputMethodService;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.util.ClipboardUtil;

/**
 * The quick text panel over the keys, with two pages: the quick phrases (array quick_text_phrases)
 * and the clipboard (the copied text). A tapped entry is typed into the editor.
 */
public class QuickLayout extends LinearLayout {
    private final LinearLayout list;
    private InputMethodService keyboard;
    private boolean pastePage;

    public QuickLayout(Context context, boolean pastePage) {
        super(context);
        setId(R.id.quick_text_root);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF1F3F4);
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        scroll.addView(list);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setCurrentItem(pastePage);
    }

    public void setSoftKeyboard(InputMethodService keyboard) {
        this.keyboard = keyboard;
    }

    public boolean isPastePage() {
        return pastePage;
    }

    /** Shows the clipboard page (true) or the phrases. */
    public void setCurrentItem(boolean paste) {
        pastePage = paste;
        list.removeAllViews();
        if (paste) {
            String clip = ClipboardUtil.getInstance().getText();
            if (TextUtils.isEmpty(clip)) {
                addEntry(getContext().getString(R.string.quick_text_clipboard_empty), false);
            } else {
                addEntry(clip, true);
            }
        } else {
            for (String phrase : getResources().getStringArray(R.array.quick_text_phrases)) {
                addEntry(phrase, true);
            }
        }
    }

    /** Switches to the other page. */
    public void trigger() {
        setCurrentItem(!pastePage);
    }

    private void addEntry(String text, boolean typeable) {
        TextView item = new TextView(getContext());
        item.setText(text);
        item.setTextColor(typeable ? Color.BLACK : Color.GRAY);
        item.setTextSize(16);
        item.setGravity(Gravity.CENTER_VERTICAL);
        item.setPadding(32, 24, 32, 24);
        if (typeable) {
            item.setOnClickListener(v -> {
                InputConnection ic = keyboard == null ? null : keyboard.getCurrentInputConnection();
                if (ic != null) {
                    ic.commitText(text, 1);
                }
            });
        }
        list.addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
