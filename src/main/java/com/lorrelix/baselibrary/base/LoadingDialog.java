package com.lorrelix.baselibrary.base;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** A plain dialog holding a spinner while something loads. */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }
}
