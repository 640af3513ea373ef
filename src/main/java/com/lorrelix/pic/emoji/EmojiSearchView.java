/*
 * Provides emoji search over the keys. init lays out, side by side, a KeyboardEditText for the
 * query (weight 1) and a horizontally scrolling row of results (weight 2). Every text change calls
 * search, which normalises the query, runs EmojiSearchEngine and rebuilds the row. The open flag
 * is set by reset and cleared by resetState, which also drops KeyboardEditText's static focus so
 * the keys type into the app's field again. Tapping a result posts EmojiSearchEvent(false) and
 * passes an Emojicon to the listener. init must run before requestSearchFocus or
 * getKeyboardEditTextConnection, because both use searchBox.
 */
package com.lorrelix.pic.emoji;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.emojicon.bean.EmojiSearchEvent;
import android.view.emojicon.emoji.Emojicon;
import android.view.inputmethod.InputConnection;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantarex.ime.EmojiSearchEngine;
import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;
import com.lorrelix.view.KeyboardEditText;

import org.greenrobot.eventbus.EventBus;

import java.util.Locale;

/**
 * Emoji search over the keys: a search box the keyboard types into and a row of the emojis
 * EmojiSearchEngine finds for the typed text. A tapped emoji goes to the keyboard like one from
 * the emoji board, and the search closes.
 */
public class EmojiSearchView extends LinearLayout {
    private ExpressionEventListener listener;
    private KeyboardEditText searchBox;
    private LinearLayout results;
    /**
     * True between reset and resetState; isOpen also requires the view to be visible.
     */
    private boolean open;

    public EmojiSearchView(Context context) {
        super(context);
    }

    public EmojiSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(ExpressionEventListener listener) {
        this.listener = listener;
        setOrientation(HORIZONTAL);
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
                // Runs on every edit, including the setText("") in clearSearch, which just empties
                // the results.
                search(s.toString());
            }
        });
        addView(searchBox, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        results = new LinearLayout(getContext());
        scroll.addView(results);
        // The 1:2 weights give the search box a third of the width and the results two thirds.
        addView(scroll, new LayoutParams(0, LayoutParams.MATCH_PARENT, 2f));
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
        // KeyboardEditText.getIsFocus is a static call, so this reads focus held at class level,
        // not by this box alone.
        return open && KeyboardEditText.getIsFocus();
    }

    public void reset() {
        // Opens the search, then clears the box; the clear triggers search(""), which empties the
        // result row.
        open = true;
        clearSearch();
    }

    public void requestSearchFocus() {
        // The static focus flag is set before the box asks for focus.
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
        // Clearing open makes isOpen and isInputFocused false at once.
        open = false;
        KeyboardEditText.setFocus(false);
    }

    public InputConnection getKeyboardEditTextConnection() {
        // Needs searchBox, so init must have run.
        return searchBox.getBaseInputConnection();
    }

    public void applyPadding(int left, int right, int bottom) {
        // Keeps the current top padding and changes only left, right and bottom.
        setPadding(left, getPaddingTop(), right, bottom);
    }

    public void applySkin() {
        if (searchBox != null) {
            searchBox.setTextColor(SkinManager.getColor("color_candidates_text", 0xFF202124));
        }
    }

    /** The emojis EmojiSearchEngine finds for the typed word; none shows the empty text. */
    private void search(String text) {
        // Old results are removed first, so an empty query leaves the row blank.
        results.removeAllViews();
        // Locale.ROOT keeps lowercasing the same on every device locale: "  Smile " becomes
        // "smile".
        String query = text.trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            return;
        }
        EmojiSearchEngine engine = EmojiSearchEngine.getInstance();
        // The engine is a shared instance: its dictionaries are loaded, old results cleared, the
        // query processed and the results prepared, in that order, before they are counted.
        engine.loadDictionaries();
        engine.clear();
        engine.process(query, new String[0], new int[0]);
        engine.prepareResults();
        int count = engine.getResultsCount();
        // With no results, the empty layout is shown, tinted like the search text, and the loop
        // below does not run.
        if (count == 0) {
            View empty = LayoutInflater.from(getContext()).inflate(R.layout.empty_no_data_layout, results, false);
            ((TextView) empty.findViewById(R.id.search_empty_tv)).setTextColor(SkinManager.getColor("color_candidates_text", 0xFF202124));
            results.addView(empty);
        }
        for (int i = 0; i < count; i++) {
            // Results are read by index, from 0 to count - 1.
            String emoji = engine.getResult(i);
            TextView item = new TextView(getContext());
            item.setText(emoji);
            item.setTextSize(24);
            item.setGravity(Gravity.CENTER);
            item.setPadding(16, 8, 16, 8);
            item.setOnClickListener(v -> {
                // the search closes as its tab does, so the pick goes to the app's field
                EventBus.getDefault().post(new EmojiSearchEvent(false));
                // Without a listener, the tap only sends the event.
                if (listener != null) {
                    listener.onEmojiconClicked(new Emojicon(emoji));
                }
            });
            results.addView(item);
        }
    }
}
