package com.pelnenix.bearing.client.model;

/**
 * The event that the user has chosen. Event-based content is kept apart for each event.
 */
public class Event {
    private static String selectedEventOid;

    public static String getSelectedEventOid() {
        return selectedEventOid;
    }

    public static void setSelectedEventOid(String eventOid) {
        selectedEventOid = eventOid;
    }
}
