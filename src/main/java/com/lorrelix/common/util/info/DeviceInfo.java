package com.lorrelix.common.util.info;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** Facts about this install. */
public class DeviceInfo {
    /** A random id made on first use and kept for the install. */
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
