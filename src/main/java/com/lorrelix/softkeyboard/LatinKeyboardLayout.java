package com.lorrelix.softkeyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrelix.keyboard.KeyboardLayout;
import com.lorrelix.softkeyboard.sa.R;

/**
 * The key area under the candidate bar: the symbol list (hidden unless a keyboard shows it) to the
 * left of the keyboard view. Panels over the keys take its size.
 */
public class LatinKeyboardLayout extends LinearLayout {
    private KeyboardLayout.SymbolClickListener symbolClickListener;

    public LatinKeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View scrollView = getScrollView();
        if (scrollView != null) {
            scrollView.setOnClickListener(v -> {
                if (symbolClickListener != null) {
                    symbolClickListener.onSymbolKey();
                }
            });
        }
    }

    public void setOnSymbolClickListener(KeyboardLayout.SymbolClickListener listener) {
        symbolClickListener = listener;
    }

    /** The symbol list beside the keys. */
    public View getScrollView() {
        return findViewById(R.id.symbol_scroll);
    }
}
