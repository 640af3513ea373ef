package com.lorrelix.baselibrary.widgets;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.lorrelix.baselibrary.utils.ViewHelper;

/** A popup of the keyboard that darkens its content with the night overlay, as the keyboard itself is. */
public class NightPopupWindow extends PopupWindow {

    public NightPopupWindow(Context context) {
        super(context);
    }

    @Override
    public void setContentView(View contentView) {
        super.setContentView(contentView);
        ViewHelper.setupView(contentView);
    }
}
