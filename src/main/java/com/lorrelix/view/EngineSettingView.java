/*
 * Builds a vertical card in code: a grey title TextView first, then each InputHelpSettingItem
 * added below it at full width.
 */
package com.lorrelix.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A settings card: a title and the switch rows below it. */
public class EngineSettingView extends LinearLayout {
    private final TextView title;

    public EngineSettingView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // This is 16 dp in pixels, so the padding scales with screen density; the card and title
        // use half of it vertically.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
        title = new TextView(context);
        title.setTextSize(14);
        title.setTextColor(0xFF5F6368);
        title.setPadding(0, pad / 2, 0, pad / 2);
        addView(title);
    }

    public void setTitle(int resId) {
        title.setText(resId);
    }

    public void addItem(InputHelpSettingItem item) {
        addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
