/*
 * Shows toasts on the main thread: called there, it shows at once; called elsewhere, it posts the
 * work to a Handler on the main looper. The resource overloads resolve their text and end in
 * show(Context, String), except showLong, which repeats the same pattern with the long duration.
 */
package com.lorrelix.baselibrary.utils.toast;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short and long toasts, shown on the main thread whichever thread asks; the keyboard tells it its
 * window token while its window is shown.
 */
public class ToastUtils {
    private static IBinder windowToken;

    public static void setWindowToken(IBinder token) {
        windowToken = token;
    }

    public static void show(Context context, String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
        }
    }

    public static void show(Context context, int resId) {
        // The resource is turned into text here, on the calling thread, before any post to the
        // main thread.
        show(context, context.getString(resId));
    }

    public static void showToast(Context context, int resId) {
        show(context, resId);
    }

    public static void showMessage(Context context, String text) {
        show(context, text);
    }

    public static void showShort(Context context, int resId) {
        show(context, resId);
    }

    public static void showLong(Context context, int resId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG).show();
        } else {
            // Here the string is looked up inside the posted task, so it runs on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG).show());
        }
    }
}
