package com.lorrelix.areatype.util;

import android.content.Context;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lorrelix.baselibrary.utils.PrefsUtils;

/**
 * Once per install, while the keyboard window (token) is alive, sends the keyboard the message
 * that opens the text settings for the user's area.
 */
public class AreaTypeUtils {
    private static final String KEY = "AREA_TYPE_TEXT_SETTING_SHOWN";

    public static void scheduleMessage(Context context, IBinder token, Handler.Callback callback) {
        if (token == null || !token.isBinderAlive() || PrefsUtils.getBoolean(context, KEY, false)) {
            return;
        }
        PrefsUtils.putBoolean(context, KEY, true);
        new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(0);
    }
}
