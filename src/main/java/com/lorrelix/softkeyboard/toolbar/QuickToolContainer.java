package com.lorrelix.softkeyboard.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;

/**
 * The quick tool bar over the keys: two tabs, clipboard and quick text, in the order of the quick
 * text panel's own tabs. A tab opens its page of the panel; the selected tab is marked while the
 * panel shows.
 */
public class QuickToolContainer extends LinearLayout {
    private LorrelixSoftKeyboard keyboard;
    private TextView textTab;
    private TextView clipboardTab;
    private boolean showing;

    public QuickToolContainer(Context context) {
        super(context);
    }

    public QuickToolContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isInitialized() {
        return keyboard != null;
    }

    public void init(LorrelixSoftKeyboard keyboard) {
        this.keyboard = keyboard;
        setOrientation(HORIZONTAL);
        clipboardTab = tab(R.string.quick_tool_clipboard, true);
        textTab = tab(R.string.quick_tool_text, false);
        applySkin();
    }

    private TextView tab(int label, boolean paste) {
        TextView tab = new TextView(getContext());
        tab.setText(label);
        tab.setGravity(Gravity.CENTER);
        tab.setBackgroundResource(R.drawable.quick_tool_tab);
        tab.setOnClickListener(v -> {
            if (showing) {
                keyboard.setQuickTextPage(paste);
            } else {
                keyboard.showQuickLayout(paste);
            }
        });
        addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return tab;
    }

    /** The quick text panel opened on the clipboard page (true) or the phrases. */
    public void selectClipboard(boolean paste) {
        showing = true;
        selectPage(paste);
    }

    public void selectPage(boolean paste) {
        clipboardTab.setSelected(paste);
        textTab.setSelected(!paste);
    }

    /** The quick text panel is open. */
    public boolean isShowing() {
        return showing;
    }

    /** The quick text panel closed. */
    public void dismiss() {
        showing = false;
        if (isInitialized()) {
            textTab.setSelected(false);
            clipboardTab.setSelected(false);
        }
    }

    public void hide() {
        dismiss();
        setVisibility(GONE);
    }

    public void refresh() {
        applySkin();
    }

    public void applySkin() {
        int color = SkinManager.getColor("color_candidates_text", 0xFF202124);
        if (textTab != null) {
            textTab.setTextColor(color);
            clipboardTab.setTextColor(color);
        }
    }
}
