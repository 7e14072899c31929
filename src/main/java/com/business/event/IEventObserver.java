package com.business.event;

public interface IEventObserver {

    /**
     * Receives each NotifyInfo delivered to this observer.
     */
    public void dispatchChange(NotifyInfo notifyInfo);
}
