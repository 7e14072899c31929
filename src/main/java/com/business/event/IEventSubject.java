package com.business.event;

import com.business.event.imple.EventObserver;

/**
 * Registration and removal are keyed by event-type string and take the concrete EventObserver
 * class, not IEventObserver.
 */
public interface IEventSubject {
    public void registerObserver(String eventType, EventObserver o);

    public void removeObserver(String eventType, EventObserver o);

    public void notifyObserver(NotifyInfo notifyInfo);
}
