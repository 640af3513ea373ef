package com.lorrelix.baselibrary.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * The one loading indicator: register shows it over an activity while work runs, unregister
 * takes it away.
 */
public class EventRegistry {

    private static final EventRegistry INSTANCE = new EventRegistry();

    private Dialog dialog;

    public static EventRegistry getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
        unregister();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.show();
    }

    public void unregister() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /** Shows the indicator over the context when it is an activity. */
    public void init(android.content.Context context) {
        if (context instanceof Activity) {
            register((Activity) context);
        }
    }

    public void release() {
        unregister();
    }
}
