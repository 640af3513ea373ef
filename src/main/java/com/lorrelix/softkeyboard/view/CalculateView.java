/*
 * A keypad whose tagged child views drive onClick, where each key's tag names its action. Digits
 * and operators are appended to the local expression and also committed to the editor through the
 * keyboard, so the expression mirrors the text just typed; clear deletes that many characters and
 * equals hands the result to the keyboard, then continues from it.
 */
package com.lorrelix.softkeyboard.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrelix.ime.LorrelixSoftKeyboard;
import com.lorrelix.softkeyboard.sa.R;

/**
 * The calculator keypad over the keys. Keys type the expression into the editor; "=" evaluates it
 * and the keyboard replaces the typed expression with the result.
 */
public class CalculateView extends LinearLayout implements View.OnClickListener {
    /**
     * Set by setListener; every use checks for null, so keys still update the display before it is
     * set.
     */
    private LorrelixSoftKeyboard listener;
    private final StringBuilder expression = new StringBuilder();

    public CalculateView(Context context) {
        super(context);
    }

    public CalculateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindKeys(this);
    }

    /**
     * Walks the tree depth first; only leaf views that carry a tag get this listener.
     */
    private void bindKeys(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                bindKeys((ViewGroup) child);
            } else if (child.getTag() != null) {
                child.setOnClickListener(this);
            }
        }
    }

    public void setListener(LorrelixSoftKeyboard listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        String key = String.valueOf(v.getTag());
        TextView display = findViewById(R.id.calculate);
        switch (key) {
            case "close":
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                return;
            case "clear":
                // Deletes exactly as many characters as the expression holds, e.g. "12+3" removes
                // 4 characters before the cursor.
                if (listener != null && listener.getCurrentInputConnection() != null && expression.length() > 0) {
                    listener.getCurrentInputConnection().deleteSurroundingText(expression.length(), 0);
                }
                expression.setLength(0);
                break;
            case "=":
                // An empty expression returns before the display is redrawn, so it stays as it is.
                if (TextUtils.isEmpty(expression)) {
                    return;
                }
                Calculator.CalcResult result = Calculator.evaluate(expression.toString());
                if (!result.success) {
                    // On failure the error message is shown and the expression is kept as it was.
                    display.setText(result.message);
                    return;
                }
                if (listener != null) {
                    listener.onCalculatorResult(0, result.message, expression.toString());
                }
                // The result becomes the new expression, so the next key continues from it, e.g.
                // "2+3" then "=" gives "5", and "+1" makes "5+1".
                expression.setLength(0);
                expression.append(result.message);
                break;
            default:
                expression.append(key);
                if (listener != null) {
                    listener.commitExpression(key);
                }
                break;
        }
        display.setText(Calculator.formatExpression(expression));
    }
}
