/*
 * Reports whether a runtime permission is currently granted, checked against the context held in
 * BaseApp.
 */
package com.lorrelix.setting.permission;

import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.lorrelix.baseapp.BaseApp;

/** Whether the app holds a runtime permission. */
public class PermissionUtils {
    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(BaseApp.context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
