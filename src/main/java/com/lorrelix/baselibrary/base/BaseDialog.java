package com.lorrelix.baselibrary.base;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dialog whose content (getContentView) sits in a frame at createLayoutParams once initView runs;
 * subclasses hear onShow and onDismiss. With cancelable false, back and outside taps leave it open.
 */
public abstract class BaseDialog extends Dialog {
    public BaseDialog(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        setOnShowListener(d -> onShow());
        setOnDismissListener(d -> onDismiss());
    }

    protected abstract View getContentView();

    protected FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    /** Lays the content in; a subclass calls it once its content view is built. */
    protected void initView() {
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(getContentView(), createLayoutParams());
        setContentView(frame);
    }
}
