package com.lorrelix.pic.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.emojicon.emoji.Emojicon;
import android.view.inputmethod.InputConnection;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.view.KeyboardEditText;

import java.util.Locale;

/**
 * Emoji search over the keys: a search box the keyboard types into and a row of the emojis whose
 * keywords (array emoji_search_words, "word|emoji emoji ...") start with the typed text. A tapped
 * emoji goes to the keyboard like one from the emoji board.
 */
public class EmojiSearchView extends LinearLayout {
    private ExpressionEventListener listener;
    private KeyboardEditText searchBox;
    private LinearLayout results;
    private boolean open;

    public EmojiSearchView(Context context) {
        super(context);
    }

    public EmojiSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(ExpressionEventListener listener) {
        this.listener = listener;
        setOrientation(VERTICAL);
        searchBox = new KeyboardEditText(getContext());
        searchBox.setHint(R.string.emoji_search_hint);
        searchBox.setSingleLine(true);
        searchBox.bindKeyboard(getContext());
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
        addView(searchBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        results = new LinearLayout(getContext());
        scroll.addView(results);
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        applySkin();
    }

    public boolean isInitialized() {
        return searchBox != null;
    }

    public boolean isShowing() {
        return isInitialized() && getVisibility() == VISIBLE;
    }

    /** The search was opened and not yet closed. */
    public boolean isOpen() {
        return open && isShowing();
    }

    public boolean isInputFocused() {
        return open && KeyboardEditText.getIsFocus();
    }

    public void reset() {
        open = true;
        clearSearch();
    }

    public void requestSearchFocus() {
        KeyboardEditText.setFocus(true);
        searchBox.requestFocus();
    }

    public void clearSearch() {
        if (searchBox != null) {
            searchBox.setText("");
        }
    }

    /** Closes the search: the keys type into the app's field again. */
    public void resetState() {
        open = false;
        KeyboardEditText.setFocus(false);
    }

    public InputConnection getKeyboardEditTextConnection() {
        return searchBox.getBaseInputConnection();
    }

    public void applyPadding(int left, int right, int bottom) {
        setPadding(left, getPaddingTop(), right, bottom);
    }

    public void applySkin() {
        if (searchBox != null) {
            searchBox.setTextColor(SkinManager.getColor("color_candidates_text", 0xFF202124));
        }
    }

    private void search(String text) {
        results.removeAllViews();
        String query = text.trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            return;
        }
        for (String entry : getResources().getStringArray(R.array.emoji_search_words)) {
            int bar = entry.indexOf('|');
            if (!entry.substring(0, bar).startsWith(query)) {
                continue;
            }
            for (String emoji : entry.substring(bar + 1).split(" ")) {
                TextView item = new TextView(getContext());
                item.setText(emoji);
                item.setTextSize(24);
                item.setGravity(Gravity.CENTER);
                item.setPadding(16, 8, 16, 8);
                item.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onEmojiconClicked(new Emojicon(emoji));
                    }
                });
                results.addView(item);
            }
        }
    }
}
