/*
 * A chainable front for one EventTracker: category and param forward to it and return this, and
 * report sends the event built so far.
 */
package com.lorrelix.baselibrary.utils;

import android.content.Context;

/** An analytics event in category/param form, reported through EventTracker. */
public class EventLogger {
    private final EventTracker tracker;

    public EventLogger(Context context) {
        // Each logger owns its own tracker, so parameters never mix between loggers.
        tracker = new EventTracker(context);
    }

    public EventLogger category(String category) {
        tracker.category(category);
        return this;
    }

    public EventLogger param(String key, Object value) {
        tracker.param(key, value);
        return this;
    }

    public void report() {
        tracker.report();
    }
}
