/*
 * A scrollable panel inside the soft keyboard for choosing between an English and a French layout.
 * bind must be called first: it finds the two layout images and their selection marks in the given
 * keyboard view, shows the mark for EnFrManager's current language, sends all four clicks to
 * onClick and applies the skin colors. A tap moves the mark, reports a tracking event and hands
 * control back to the keyboard through removeEnFrView. onDraw stretches the view's background over
 * the keyboard container before drawing the children.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorrelix.baseapp.BaseApp;
import com.lorrelix.baselibrary.utils.EventTracker;
import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.ime.enfr.EnFrManager;
import com.lorrelix.softkeyboard.sa.R;
import com.lorrelix.softkeyboard.skin.SkinManager;

public class EnFrView extends ScrollView implements View.OnClickListener {


    private ImageView enLayoutSelect;
    private ImageView frLayoutSelect;
    private ImageView enLayout;
    private ImageView frLayout;

    private LorrelixSoftKeyboard softKeyboard;
    private Context context;
    private boolean langChanged;

    public EnFrView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public EnFrView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Applies the skin background first, then recolors the three labels only when the skin returns
     * a nonzero color; 0 is the lookup default, so a skin without that key leaves the layout's own
     * colors. Any exception while looking up or casting the labels is caught and printed, so bind
     * still finishes.
     */
    private void applyTextColor() {
        try {
            SkinManager.applyBackground(this, false);
            int color = SkinManager.getColor("color_mini_setting_text", 0);
            if (color != 0) {
                TextView tv1 = (TextView) findViewById(com.yy.yyeva.R.id.title);
                tv1.setTextColor(color);
                TextView tv2 = (TextView) findViewById(R.id.fr_des);
                tv2.setTextColor(color);
                tv2 = (TextView) findViewById(R.id.en_des);
                tv2.setTextColor(color);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks views up in keyboardView, not in this view. It must run before any click or draw,
     * because onClick and onDraw dereference the fields set here, including softKeyboard.
     */
    public void bind(View keyboardView, LorrelixSoftKeyboard keyboard) {
        softKeyboard = keyboard;

        enLayout = keyboardView.findViewById(R.id.en_layout);
        frLayout = keyboardView.findViewById(R.id.fr_layout);

        enLayoutSelect = keyboardView.findViewById(R.id.en_layout_select);
        frLayoutSelect = keyboardView.findViewById(R.id.fr_layout_select);

        // Exactly one selection mark is visible at a time, and it starts on the language
        // EnFrManager reports.
        if (EnFrManager.getInstance().isFrench()) {
            frLayoutSelect.setVisibility(VISIBLE);
            enLayoutSelect.setVisibility(GONE);
        } else {
            enLayoutSelect.setVisibility(VISIBLE);
            frLayoutSelect.setVisibility(GONE);
        }


        enLayoutSelect.setOnClickListener(this);
        frLayoutSelect.setOnClickListener(this);

        enLayout.setOnClickListener(this);
        frLayout.setOnClickListener(this);

        applyTextColor();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the layout image and tapping its mark are handled the same way.
            case R.id.en_layout:
            case R.id.en_layout_select:
                // langChanged is set on every tap to whether the tap picks the other language.
                // removeEnFrView therefore learns whether the choice differed from the
                // language when the tap happened.
                langChanged = EnFrManager.getInstance().isFrench();
                new EventTracker(BaseApp.appContext).setCategory("EnFr").put("click", "en").report();
                frLayoutSelect.setVisibility(GONE);
                enLayoutSelect.setVisibility(VISIBLE);
                softKeyboard.removeEnFrView(langChanged);
                break;
            case R.id.fr_layout:
            case R.id.fr_layout_select:
                langChanged = !EnFrManager.getInstance().isFrench();
                new EventTracker(BaseApp.appContext).setCategory("EnFr").put("click", "fr").report();
                enLayoutSelect.setVisibility(GONE);
                frLayoutSelect.setVisibility(VISIBLE);
                softKeyboard.removeEnFrView(langChanged);
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background bounds run from -candidateHeight to containerHeight - candidateHeight.
        // Its drawn height therefore equals the container height, but it starts one candidate bar
        // above this view's top. For example, a 40 px candidate bar and a 300 px container give
        // top -40 and bottom 260.
        float candidateHeight = getResources().getDimension(R.dimen.candidate_height);
        Drawable bg = this.getBackground();
        if (bg != null) {
            bg.setBounds(0, (int) -candidateHeight, getWidth(),
                    (int) (softKeyboard.getContainerHeight() - candidateHeight));
            bg.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
