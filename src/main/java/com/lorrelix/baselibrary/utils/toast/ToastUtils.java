package com.lorrelix.baselibrary.utils.toast;

import android.content.Context;
import android.os.IBinder;
import android.widget.Toast;

/** Short and long toasts; the keyboard tells it its window token while its window is shown. */
public class ToastUtils {
    private static IBinder windowToken;

    public static void setWindowToken(IBinder token) {
        windowToken = token;
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void showShort(Context context, int resId) {
        show(context, resId);
    }

    public static void showLong(Context context, int resId) {
        Toast.makeText(context, context.getString(resId), Toast.LENGTH_LONG).show();
    }
}
