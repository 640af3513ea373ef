package com.lorrelix.reporterlibrary;

/** The kinds of statistics records the reporter keeps; eventType names them in its records. */
public enum EventType {
    AD_TRACK("imeReporter");

    public final String eventType;

    EventType(String eventType) {
        this.eventType = eventType;
    }
}
