package com.lorrelix.quicktext;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.lorrelix.api.model.QuickTextBean;
import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.puick.PuickPageView;
import com.lorrelix.puick.paste.PastePageView;
import com.lorrelix.puick.quick.QuickPageView;
import com.lorrelix.softkeyboard.sa.R;

import java.util.List;

/**
 * The quick text panel over the keys: a row of tabs (QuickLayoutVM: the clipboard, the quick texts)
 * over the page of the chosen tab, the clipboard history (PastePageView) or the saved quick texts
 * (QuickPageView). A tapped entry is typed into the editor.
 */
public class QuickLayout extends FrameLayout {
    private final LinearLayout tabs;
    private final FrameLayout page;
    private final QuickLayoutVM vm = new QuickLayoutVM();
    private final Observer<List<QuickTextBean>> tabObserver = this::showTabs;
    private LorrelixSoftKeyboard keyboard;
    private boolean pastePage;

    public QuickLayout(Context context, boolean pastePage) {
        super(context);
        setId(R.id.quick_text_root);
        setBackgroundColor(0xFFF1F3F4);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        tabs = new LinearLayout(context);
        page = new FrameLayout(context);
        column.addView(tabs, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.candidate_height)));
        column.addView(page, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.pastePage = pastePage;
        vm.initData();
    }

    public void setSoftKeyboard(LorrelixSoftKeyboard keyboard) {
        this.keyboard = keyboard;
        setCurrentItem(pastePage);
    }

    public boolean isPastePage() {
        return pastePage;
    }

    /** Shows the clipboard page (true) or the quick texts. */
    public void setCurrentItem(boolean paste) {
        pastePage = paste;
        page.removeAllViews();
        PuickPageView view = paste ? new PastePageView(getContext()) : new QuickPageView(getContext());
        view.attachKeyboard(keyboard);
        page.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == (paste ? 0 : 1));
            ((TextView) tabs.getChildAt(i)).setTextColor(i == (paste ? 0 : 1) ? Color.BLACK : Color.GRAY);
        }
    }

    /** Switches to the other page. */
    public void trigger() {
        setCurrentItem(!pastePage);
    }

    /** The first two tabs are the clipboard and the quick texts. */
    private void showTabs(List<QuickTextBean> list) {
        tabs.removeAllViews();
        for (int i = 0; i < list.size() && i < 2; i++) {
            final boolean paste = i == 0;
            TextView tab = new TextView(getContext());
            tab.setText(list.get(i).getTitle());
            tab.setTextSize(16);
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(paste == pastePage ? Color.BLACK : Color.GRAY);
            tab.setOnClickListener(v -> setCurrentItem(paste));
            tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        vm.getQuickTexts().observeForever(tabObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        vm.getQuickTexts().removeObserver(tabObserver);
        super.onDetachedFromWindow();
    }
}
