/*
 * Immutable value object: every field is final and set only by the constructor, and the getters
 * return the fields unchanged.
 */
package com.brinotor.dataanalytics.report;

/**
 * One stored event row: its id, name and JSON text.
 */
public class EventBean {
    private final long id;
    private final String eventName;
    private final String event;

    public EventBean(long id, String eventName, String event) {
        this.id = id;
        this.eventName = eventName;
        this.event = event;
    }

    public long getId() {
        return id;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEvent() {
        return event;
    }

    @Override
    public String toString() {
        // The JSON text is left out, so a logged bean shows only its id and name.
        return "EventBean{" +
                " id=" + id +
                ", name='" + eventName + "'}";
    }
}
