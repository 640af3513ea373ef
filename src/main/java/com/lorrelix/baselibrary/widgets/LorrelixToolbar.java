package com.lorrelix.baselibrary.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * The screens' title bar: a back button and a title, and a menu icon at the other end; custom views
 * can take the back button's place and the menu icon's.
 */
public class LorrelixToolbar extends LinearLayout {

    private final ImageView navigationView;
    private final TextView titleView;
    private final ImageView menuView;
    private View otherSideView;
    private View customMenuView;
    private TextView menuTextView;
    private View.OnClickListener menuClickListener;

    public LorrelixToolbar(Context context) {
        this(context, null);
    }

    public LorrelixToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        navigationView = new ImageView(context);
        navigationView.setScaleType(ImageView.ScaleType.CENTER);
        navigationView.setImageDrawable(AppCompatResources.getDrawable(context,
                androidx.appcompat.R.drawable.abc_ic_ab_back_material));
        addView(navigationView, new LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(0xFF212121);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        menuView = new ImageView(context);
        menuView.setScaleType(ImageView.ScaleType.CENTER);
        menuView.setVisibility(GONE);
        addView(menuView, new LayoutParams(size, size));
        menuView.setId(com.lorrelix.baselibrary.R.id.toolbar_icon);
    }

    /** A screen's content under a bar with its title and a back button, for screens built in code. */
    public static View withTitle(Activity activity, int title, View content) {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(VERTICAL);
        LorrelixToolbar toolbar = new LorrelixToolbar(activity);
        toolbar.setTitle(title);
        toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        root.addView(toolbar);
        root.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitleTypeface(Typeface typeface) {
        titleView.setTypeface(typeface);
    }

    public void setNavigationOnClickListener(View.OnClickListener listener) {
        navigationView.setOnClickListener(listener);
    }

    public void setMenuIcon(int resId) {
        menuView.setImageResource(resId);
        menuView.setVisibility(VISIBLE);
    }

    public void setMenuIconVisibility(int visibility) {
        menuView.setVisibility(visibility);
    }

    public void setOnMenuClickListener(View.OnClickListener listener) {
        menuClickListener = listener;
        menuView.setOnClickListener(listener);
        if (menuTextView != null) {
            menuTextView.setOnClickListener(listener);
        }
    }

    /** Puts the view where the back button stands (the back button goes). */
    public void setOtherSideCustomMenuView(View view) {
        if (otherSideView != null) {
            removeView(otherSideView);
        }
        otherSideView = view;
        navigationView.setVisibility(GONE);
        addView(view, 0);
    }

    /** Puts the view where the menu icon stands (the icon goes). */
    public void setCustomMenuView(View view) {
        if (customMenuView != null) {
            removeView(customMenuView);
        }
        customMenuView = view;
        menuView.setVisibility(GONE);
        addView(view);
    }

    /** The text menu (e.g. "Save") at the menu icon's end; made on first use. */
    private TextView menuText() {
        if (menuTextView == null) {
            menuTextView = new TextView(getContext());
            menuTextView.setId(com.lorrelix.softkeyboard.sa.R.id.toolbar_text_menu);
            menuTextView.setGravity(Gravity.CENTER);
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            menuTextView.setPadding(padding, padding / 2, padding, padding / 2);
            menuTextView.setOnClickListener(menuClickListener);
            addView(menuTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        return menuTextView;
    }

    public void setMenuText(CharSequence text) {
        menuText().setText(text);
    }

    public void setMenuTextColor(int color) {
        menuText().setTextColor(color);
    }

    public void setMenuTextBackground(int resId) {
        menuText().setBackgroundResource(resId);
    }

    /** Icon mode shows the menu icon, text mode the text menu. */
    public void setMenuMode(boolean iconMode) {
        menuView.setVisibility(iconMode ? VISIBLE : GONE);
        menuText().setVisibility(iconMode ? GONE : VISIBLE);
    }

    /** Shows or hides the menu, text and icon alike (an icon only when one was set). */
    public void setMenuVisibility(boolean visible) {
        if (menuTextView != null) {
            menuTextView.setVisibility(visible ? VISIBLE : GONE);
        }
        menuView.setVisibility(visible && menuView.getDrawable() != null ? VISIBLE : GONE);
    }
}
