package com.lorrelix;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lorrelix.baselibrary.utils.EventTracker;

/** Errors worth knowing about: as an event (its name and message) or as a non-fatal crash report. */
public class ErrorLogger {

    public static void logEvent(Context context, String name, String message) {
        new EventTracker(context).setEvent(name).addParam("msg", message).send();
    }

    public static void logError(Context context, String message) {
        FirebaseCrashlytics.getInstance().recordException(new Exception(message));
    }
}
