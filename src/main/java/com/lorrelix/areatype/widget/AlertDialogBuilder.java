/*
 * Wraps AlertDialog.Builder: the setters only record settings, and show() builds and displays the
 * dialog, then puts its own click handler on each button. That handler dismisses unless the
 * caller's listener returns true. setProgressView needs setView or setLayout before it, and
 * getProgress and setProgress need setProgressView before them.
 */
package com.lorrelix.areatype.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A dialog put together step by step: title, message or a layout of its own (with a progress line),
 * and two buttons whose actions return true to keep the dialog open.
 */
public class AlertDialogBuilder {

    public interface OnClickListener {
        boolean onClick(AlertDialogBuilder dialog, View v);
    }

    private final Context context;
    private final AlertDialog.Builder builder;
    /**
     * Null until show(); isShowing and dismiss check for that, so both do nothing earlier.
     */
    private AlertDialog dialog;
    /**
     * Where setProgressView looks up its title and progress views; null until setView or setLayout
     * runs.
     */
    private View layout;
    private ProgressBar progressBar;
    private OnClickListener positiveListener;
    private OnClickListener negativeListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
    }

    /** The names callers start a chain with; the dialog itself is made in show(). */
    public AlertDialogBuilder builder() {
        return this;
    }

    public AlertDialogBuilder init() {
        return this;
    }

    public AlertDialogBuilder create() {
        return this;
    }

    /** The builder's own look is its only one. */
    public AlertDialogBuilder useDefaultStyle() {
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public AlertDialogBuilder setView(View view) {
        layout = view;
        builder.setView(view);
        return this;
    }

    public AlertDialogBuilder setLayout(int layoutId) {
        // Inflated without a parent, so layout parameters on the layout file's root are not
        // applied.
        return setView(LayoutInflater.from(context).inflate(layoutId, null));
    }

    /** Fills the layout's title and progress line; the line takes the given colour. */
    public AlertDialogBuilder setProgressView(String title, int titleId, int progressId, int colorId) {
        ((TextView) layout.findViewById(titleId)).setText(title);
        progressBar = layout.findViewById(progressId);
        // colorId is a colour resource id, resolved through the context into a single-colour tint.
        progressBar.setProgressTintList(ColorStateList.valueOf(context.getColor(colorId)));
        return this;
    }

    public int getProgress() {
        return progressBar.getProgress();
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public AlertDialogBuilder setPositiveButton(String text, OnClickListener listener) {
        // A null listener still makes the dialog show the button; the real handler is attached in
        // show(), after the button exists, and replaces the dialog's own dismiss-on-click.
        builder.setPositiveButton(text, null);
        positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, OnClickListener listener) {
        builder.setNegativeButton(text, null);
        negativeListener = listener;
        return this;
    }

    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        builder.setOnDismissListener(listener);
        return this;
    }

    public AlertDialogBuilder show() {
        // Each call creates and shows a new dialog, so calling show() twice leaves the first one
        // open while this field only refers to the second.
        dialog = builder.show();
        bind(dialog.getButton(DialogInterface.BUTTON_POSITIVE), positiveListener);
        bind(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), negativeListener);
        return this;
    }

    private void bind(Button button, OnClickListener listener) {
        if (button != null) {
            button.setOnClickListener(v -> {
                // A missing listener counts as returning false, so such a button just closes the
                // dialog.
                if (listener == null || !listener.onClick(this, v)) {
                    dismiss();
                }
            });
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
