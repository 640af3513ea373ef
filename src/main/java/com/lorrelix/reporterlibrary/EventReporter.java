package com.lorrelix.reporterlibrary;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stores statistics records. The statistics backend is not part of this program, so a record goes
 * to the log, as EventTracker's events do.
 */
public class EventReporter {
    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void track(String tag, JSONObject record) {
        Log.i("EventReporter", tag + " " + record);
    }
}
