/*
 * Builds a vertical list of rows, one for each keyboard the helper returns, in a popup window. A
 * click selects that keyboard by id, then hands the keyboard service a flag telling whether it
 * differs from the one current when the popup was built.
 */
package com.lorrelix.ime.lang;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.keyboard.config.KeyboardConfig;

/**
 * The global keyboards to pick from, over the language key or the candidate bar's global item.
 * The current one is marked; picking another makes it current and reloads the keyboard.
 */
public class GlobalLangPopup extends PopupWindow {

    public GlobalLangPopup(Context context, LorrelixSoftKeyboard keyboard) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        // Compared by reference below, so both the check mark and the changed flag depend on the
        // helper returning the same objects for the current and the listed keyboards.
        KeyboardConfig current = GlobalLangHelper.INSTANCE.getCurrentKeyboard();
        for (KeyboardConfig config : GlobalLangHelper.INSTANCE.getGlobalKeyboards()) {
            TextView item = new TextView(context);
            String label = TextUtils.isEmpty(config.getDisplayName()) ? config.getName() : config.getDisplayName();
            // With current null, no row is marked and every click counts as a change.
            item.setText(config == current ? "✓ " + label : label);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            item.setTextColor(0xFF202124);
            item.setPadding(padding, padding, padding, padding);
            item.setOnClickListener(v -> {
                boolean changed = config != current;
                GlobalLangHelper.INSTANCE.selectKeyboardById(config.getId());
                keyboard.dismissLanguagePopup(changed);
            });
            list.addView(item);
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setOutsideTouchable(true);
        // Not focusable, so while shown it takes no focus from the keyboard window.
        setFocusable(false);
    }
}
