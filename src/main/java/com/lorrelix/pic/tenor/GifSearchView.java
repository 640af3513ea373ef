/*
 * Puts a search box over a GifBoardView of results, and the keyboard types into the box through
 * its base input connection. Each edit of the box runs a search: the recent GIFs for empty text,
 * the server's GIFs for anything else. startSearch and release set a static flag, read through
 * isSearchShowing, and KeyboardEditText's focus state; release undoes what startSearch set.
 */
package com.lorrelix.pic.tenor;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.inputmethod.InputConnection;
import android.widget.LinearLayout;

import com.lorrelix.pic.ExpressionEventListener;
import com.lorrelix.pic.gif.GifBoardView;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.view.KeyboardEditText;

import java.util.Locale;

/**
 * GIF search over the keys: a search box the keyboard types into and, below, the GIFs the server
 * finds for the typed words (the recent ones while the box is empty).
 */
public class GifSearchView extends LinearLayout {
    /**
     * Static, so it is shared by all instances and reports the last startSearch or release of any
     * of them.
     */
    private static boolean searchShowing;
    private final ExpressionEventListener listener;
    private final KeyboardEditText searchBox;
    private final GifBoardView results;

    public GifSearchView(Context context, ExpressionEventListener listener) {
        super(context);
        this.listener = listener;
        setId(R.id.search_root);
        setOrientation(VERTICAL);
        searchBox = new KeyboardEditText(context);
        searchBox.setHint(R.string.gif_search_hint);
        searchBox.setSingleLine(true);
        searchBox.bindKeyboard(context);
        addView(searchBox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        results = new GifBoardView(context);
        // Clears the gif_board_root id that the GifBoardView constructor gave, so the results do
        // not carry the board's id.
        results.setId(NO_ID);
        addView(results, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every change, clearSearch included, which brings back the recent GIFs.
                search(s.toString());
            }
        });
    }

    public static boolean isSearchShowing() {
        return searchShowing;
    }

    public void startSearch() {
        searchShowing = true;
        KeyboardEditText.setFocus(true);
        searchBox.requestFocus();
        search("");
    }

    public void clearSearch() {
        searchBox.setText("");
    }

    public void release() {
        searchShowing = false;
        KeyboardEditText.setFocus(false);
    }

    public InputConnection getKeyboardEditTextConnection() {
        return searchBox.getBaseInputConnection();
    }

    public void applyPadding(int left, int right, int bottom) {
        setPadding(left, getPaddingTop(), right, bottom);
    }

    private void search(String text) {
        // "  Cat " becomes "cat", which showMatching can match against its lower-cased file names.
        String query = text.trim().toLowerCase(Locale.ROOT);
        // one row of GIFs under the box: the grid's cells (a third of the height given) fill it
        int height = 3 * Math.max(getHeight() - searchBox.getHeight(), 0);
        // With this view 300 pixels tall and the box 100, height is 600 and each cell is 200
        // pixels, the space left under the box.
        if (query.isEmpty()) {
            results.showMatching(listener, height, query);
        } else {
            results.showServerGifs(listener, height, null, query);
        }
    }
}
