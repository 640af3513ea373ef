/*
 * Lets the user pick a three-row or four-row layout from a guide panel, and applies the pick only
 * when the panel leaves the window. bind must run first: it takes the views from the given
 * keyboard view, reads the stored row type and shows the matching selection marker. Clicks change
 * rowType, swap the markers and log events, except close, which asks the keyboard to remove the
 * guide. onDetachedFromWindow then clears the guide flag, stores rowType and reloads the keyboard
 * with it.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.softkeyboard.sa.R;

public class KzRowGuideView extends RelativeLayout implements View.OnClickListener {

    private LorrelixSoftKeyboard keyboard;
    private ImageView threeRowView;
    private ImageView fourRowView;
    private ImageView threeRowSelectView;
    private ImageView fourRowSelectView;
    private ImageView closeView;
    /**
     * 0 selects four rows and 1 selects three rows. bind treats any nonzero stored value as three
     * rows.
     */
    private int rowType;
    private Context context;

    public KzRowGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public KzRowGuideView(Context context) {
        super(context);
        this.context = context;
    }

    public void bind(View keyboardView, LorrelixSoftKeyboard keyboard) {
        this.keyboard = keyboard;

        closeView = keyboardView.findViewById(R.id.close);
        threeRowView = keyboardView.findViewById(R.id.three_row);
        fourRowView = keyboardView.findViewById(R.id.four_row);
        threeRowSelectView = keyboardView.findViewById(R.id.three_row_select);
        fourRowSelectView = keyboardView.findViewById(R.id.four_row_select);
        // Defaults to 0, so with nothing stored the four-row marker is shown.
        rowType = PrefsUtils.getInt(BaseApp.appContext, "CURRENT_KZ_KEYBOARD_ROW", 0);

        if (rowType == 0) {
            fourRowSelectView.setVisibility(VISIBLE);
            threeRowSelectView.setVisibility(GONE);
        } else {
            fourRowSelectView.setVisibility(GONE);
            threeRowSelectView.setVisibility(VISIBLE);
        }

        closeView.setOnClickListener(this);
        threeRowSelectView.setOnClickListener(this);
        fourRowSelectView.setOnClickListener(this);
        // The preview image and its marker share one handler, so tapping either one picks the same
        // layout.
        threeRowView.setOnClickListener(this);
        fourRowView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                new EventTracker(BaseApp.appContext).event("kz_latin_row").param("rowGuideClick", "close").track();
                keyboard.removeKzRowGuide();
                break;
            case R.id.three_row:
            case R.id.three_row_select:
                // Nothing is stored here. The choice is only persisted and applied in
                // onDetachedFromWindow.
                rowType = 1;
                new EventTracker(BaseApp.appContext).event("kz_latin_row").param("rowGuideClick", "3Row").track();
                fourRowSelectView.setVisibility(GONE);
                threeRowSelectView.setVisibility(VISIBLE);
                break;
            case R.id.four_row:
            case R.id.four_row_select:
                rowType = 0;
                new EventTracker(BaseApp.appContext).event("kz_latin_row").param("rowGuideClick", "4Row").track();
                threeRowSelectView.setVisibility(GONE);
                fourRowSelectView.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // keyboard is set only by bind, so a view that was never bound writes nothing on detach.
        // When bound, the guide flag is cleared and the keyboard reloaded even if rowType never
        // changed.
        if (keyboard != null) {
            PrefsUtils.putBoolean(BaseApp.appContext, "IS_SHOW_KZ_ROW_GUIDE", false);
            PrefsUtils.putInt(BaseApp.appContext, "CURRENT_KZ_KEYBOARD_ROW", rowType);
            keyboard.reloadAfterTypeChange(rowType);
        }
        super.onDetachedFromWindow();

    }
}
