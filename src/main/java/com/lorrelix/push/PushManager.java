package com.lorrelix.push;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorrelix.baselibrary.utils.PrefsUtils;

/** Keeps the device's push token: sync() asks the push service for it and stores it (PUSH_INFO). */
public class PushManager {

    private static PushManager instance;

    private final Context context;

    private PushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
        return instance;
    }

    public void sync() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                PrefsUtils.putString(context, "PUSH_INFO", task.getResult());
            }
        });
    }
}
