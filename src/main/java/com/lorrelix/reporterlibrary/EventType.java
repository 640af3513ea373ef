package com.lorrelix.reporterlibrary;

/** The kinds of statistics records, each stored and uploaded on its own. */
public enum EventType {
    TRACK("event"),
    AD_TRACK("ad_event");

    public final String eventType;

    EventType(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }
}
