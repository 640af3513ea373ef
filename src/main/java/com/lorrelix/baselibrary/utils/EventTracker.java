package com.lorrelix.baselibrary.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Builds one analytics event (a category or page, an event name and its parameters) and sends it.
 * The analytics backend is not part of this program: a sent event goes to the log. The code calls
 * the builder in several styles, which are the same calls under other names.
 */
public class EventTracker {

    private static final String TAG = "EventTracker";

    private final Context context;
    private String category = "";
    private String event = "";
    private final Bundle params = new Bundle();

    public EventTracker(Context context) {
        this.context = context;
    }

    public EventTracker category(String category) {
        this.category = category;
        return this;
    }

    public EventTracker setCategory(String category) {
        return category(category);
    }

    public EventTracker page(String page) {
        return category(page);
    }

    public EventTracker event(String event) {
        this.event = event;
        return this;
    }

    public EventTracker event(String event, Object value) {
        return event(event).put(event, value);
    }

    public EventTracker setEvent(String event) {
        return event(event);
    }

    public EventTracker withEvent(String event) {
        return event(event);
    }

    public EventTracker begin(String event) {
        return event(event);
    }

    public EventTracker put(String key, Object value) {
        params.putString(key, String.valueOf(value));
        return this;
    }

    public EventTracker addParam(String key, Object value) {
        return put(key, value);
    }

    public EventTracker param(String key, Object value) {
        return put(key, value);
    }

    public EventTracker add(String key, Object value) {
        return put(key, value);
    }

    public void send() {
        Log.i(TAG, category + "/" + event + " " + params);
    }

    public void report() {
        send();
    }

    public EventTracker addArgument(String key, Object value) {
        return put(key, value);
    }

    public void track() {
        send();
    }

    /** An event with one action and its label, in the category set before. */
    public EventTracker track(String action, String label) {
        event = action;
        return put("label", label);
    }

    /** Reports that the keyboard window was shown, stamping the time for trackWindowHidden. */
    public void trackWindowShown(Context context) {
        PrefsUtils.putLong(context, "WINDOW_SHOWN_AT", System.currentTimeMillis());
        event("WindowShown").send();
    }

    /** Reports that the keyboard window was hidden and how long it was shown, in seconds. */
    public void trackWindowHidden(Context context) {
        long shownAt = PrefsUtils.getLong(context, "WINDOW_SHOWN_AT", 0L);
        event("WindowHidden").put("seconds", shownAt == 0 ? 0 : (System.currentTimeMillis() - shownAt) / 1000).send();
    }

    /** How often the keyboard's periodic reports may be sent, in milliseconds. */
    public static int reportInterval;

    public void setInterval(int millis) {
        reportInterval = millis;
    }

    /** An event of this one parameter, sent at once. */
    public void putSingle(String key, Object value) {
        put(key, value).send();
    }
}
