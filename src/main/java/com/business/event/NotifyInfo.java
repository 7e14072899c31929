/*
 * Pairs an event type string with an optional Bundle, carried from senders to observers. Both
 * fields are set only in a constructor and read afterwards.
 */
package com.business.event;

import android.os.Bundle;

/**
 * One event: its type (an EventType string) and the data that goes with it. The bundle stays null
 * when none is given, which some observers read as a meaning of its own.
 */
public class NotifyInfo {
    private String eventType;
    private Bundle bundle;

    public NotifyInfo(String eventType) {
        this.eventType = eventType;
    }

    public NotifyInfo(String eventType, Bundle bundle) {
        this.eventType = eventType;
        this.bundle = bundle;
    }

    public String getEventType() {
        return eventType;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
