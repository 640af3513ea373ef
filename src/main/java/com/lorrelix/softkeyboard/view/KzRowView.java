/*
 * Offers the three-row or four-row layout choice as a panel where a single tap both records the
 * choice and asks the keyboard to remove the panel. bind pulls the views from the given keyboard
 * view, shows the marker for the stored row type, wires the clicks and applies the skin text
 * color. The pick is persisted and applied in onDetachedFromWindow, which stores rowType and calls
 * reloadAfterTypeChange. onDraw stretches the background above the view by the candidate height.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.yy.yyeva.R;
import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.baselibrary.utils.PrefsUtils;
import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.softkeyboard.skin.SkinManager;

public class KzRowView extends RelativeLayout implements View.OnClickListener {

    private LorrelixSoftKeyboard keyboard;

    private ImageView threeRowView;
    private ImageView fourRowView;
    private ImageView threeRowSelectView;
    private ImageView fourRowSelectView;
    /**
     * 0 means four rows and any other value means three rows.
     */
    private int rowType;
    private Context context;

    public KzRowView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public KzRowView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * A failure while applying the skin is only logged, so the panel still shows with layout
     * colors. A color of 0 means the skin has none, and the title keeps its default. The title id
     * comes from the imported R class, while the row ids use com.lorrelix.softkeyboard.sa.R.
     */
    private void applyTextColor() {
        try {
            SkinManager.applySkin(this, false);
            int textColor = SkinManager.getColor("color_mini_setting_text", 0);
            if (textColor != 0) {
                TextView textView = findViewById(R.id.title);
                textView.setTextColor(textColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bind(View keyboardView, LorrelixSoftKeyboard keyboard) {
        this.keyboard = keyboard;

        threeRowView = keyboardView.findViewById(com.lorrelix.softkeyboard.sa.R.id.three_row);
        fourRowView = keyboardView.findViewById(com.lorrelix.softkeyboard.sa.R.id.four_row);
        threeRowSelectView = keyboardView.findViewById(com.lorrelix.softkeyboard.sa.R.id.three_row_select);
        fourRowSelectView = keyboardView.findViewById(com.lorrelix.softkeyboard.sa.R.id.four_row_select);
        // With no stored value this is 0, the four-row layout.
        rowType = PrefsUtils.getInt(BaseApp.appContext, "CURRENT_KZ_KEYBOARD_ROW", 0);

        if (rowType == 0) {
            fourRowSelectView.setVisibility(VISIBLE);
            threeRowSelectView.setVisibility(GONE);
        } else {
            fourRowSelectView.setVisibility(GONE);
            threeRowSelectView.setVisibility(VISIBLE);
        }

        threeRowSelectView.setOnClickListener(this);
        fourRowSelectView.setOnClickListener(this);
        threeRowView.setOnClickListener(this);
        fourRowView.setOnClickListener(this);
        applyTextColor();
    }

    @Override
    public void onClick(View v) {
        // Tapping the option that is already selected still logs the event and removes the panel,
        // and the reload on detach runs anyway.
        switch (v.getId()) {
            case com.lorrelix.softkeyboard.sa.R.id.three_row:
            case com.lorrelix.softkeyboard.sa.R.id.three_row_select:
                rowType = 1;
                new EventTracker(BaseApp.appContext).event("kz_latin_row").param("rowViewClick", "3Row").track();
                fourRowSelectView.setVisibility(GONE);
                threeRowSelectView.setVisibility(VISIBLE);
                // The panel is removed right after the pick, so rowType, not the markers, carries
                // the choice to onDetachedFromWindow.
                keyboard.removeKzRow();
                break;
            case com.lorrelix.softkeyboard.sa.R.id.four_row:
            case com.lorrelix.softkeyboard.sa.R.id.four_row_select:
                rowType = 0;
                new EventTracker(BaseApp.appContext).event("kz_latin_row").param("rowViewClick", "4Row").track();
                threeRowSelectView.setVisibility(GONE);
                fourRowSelectView.setVisibility(VISIBLE);
                keyboard.removeKzRow();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Skipped when bind never ran, since keyboard is then null.
        if (keyboard != null) {
            PrefsUtils.putInt(BaseApp.appContext, "CURRENT_KZ_KEYBOARD_ROW", rowType);
            keyboard.reloadAfterTypeChange(rowType);
        }
        super.onDetachedFromWindow();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is bounded from candidate pixels above the view's top down to
        // containerHeight minus candidate. For example, candidate 40 and container height 300 give
        // top -40 and bottom 260: an area 300 px tall that starts 40 px above the view.
        float candidate = getResources().getDimension(com.lorrelix.softkeyboard.sa.R.dimen.candidate_height);
        Drawable d = getBackground();
        if (d != null) {
            // keyboard is read without a null check, so bind must run before any draw that has a
            // background.
            int extraHeight = (int) (keyboard.getContainerHeight() - candidate);
            d.setBounds(0, (int) (-candidate), getWidth(), extraHeight);
            d.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
