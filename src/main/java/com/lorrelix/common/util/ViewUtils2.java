package com.lorrelix.common.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.lorrelix.ime.font.FontManager;
import com.lorrelix.softkeyboard.skin.SkinManager;

/**
 * View helpers of the app's screens and the keyboard's own panels: the app's font, and in the
 * keyboard the skin's text colour.
 */
public class ViewUtils2 {

    /** Adapts a screen's views to the app: every text in the tree takes the app's font. */
    public static void adapt(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTypeface(FontManager.getInstance().getTypeface());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                adapt(group.getChildAt(i));
            }
        }
    }

    /** Applies the keyboard theme to every text of the view tree. */
    public static void initView(View view) {
        if (view instanceof TextView) {
            applyTheme((TextView) view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                initView(group.getChildAt(i));
            }
        }
    }

    public static void applyTheme(TextView view) {
        view.setTextColor(SkinManager.getColor("color_candidates_text", view.getCurrentTextColor()));
        applyFont(view);
    }

    public static void applyFont(TextView view) {
        view.setTypeface(FontManager.getInstance().getTypeface());
    }

    /** Focuses the field and asks the input method to show for it. */
    public static void showSoftInput(EditText view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /** Lets a view sit under the status bar: its top padding takes the status bar's height. */
    public static void fitStatusBar(View view) {
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            int top = insets.getInsets(WindowInsetsCompat.Type.statusBars()).top;
            v.setPadding(v.getPaddingLeft(), top, v.getPaddingRight(), v.getPaddingBottom());
            return insets;
        });
    }
}
