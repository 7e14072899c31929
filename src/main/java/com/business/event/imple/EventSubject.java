/*
 * Maps each event type to its observers. Register and remove edit the map under its lock, and
 * notify copies the matching list under the same lock. An emptied list is removed, so a type
 * without observers has no entry and notify returns at once. Observers receive an event in
 * registration order.
 */
package com.business.event.imple;

import com.business.event.IEventSubject;
import com.business.event.NotifyInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件主题：按事件类型登记观察者。Registration comes from the main thread and events from worker
 * threads, so the map is used only under the lock; observers are called outside it, and each
 * EventObserver moves the call to the main thread itself.
 */
public class EventSubject implements IEventSubject {
    /**
     * volatile makes the double-checked creation publish a complete instance.
     */
    private static volatile EventSubject mEventSubject;

    /**
     * Also serves as the lock for every read and write of itself and its lists.
     */
    private final Map<String, List<EventObserver>> mObservers = new HashMap<String, List<EventObserver>>();

    private EventSubject() {
    }

    public static EventSubject getInstance() {
        if (mEventSubject == null) {
            synchronized (EventSubject.class) {
                if (mEventSubject == null)
                    mEventSubject = new EventSubject();
            }
        }
        return mEventSubject;
    }

    /**
     * Registering the same observer for the same type twice keeps one entry.
     */
    @Override
    public void registerObserver(String eventType, EventObserver o) {
        synchronized (mObservers) {
            List<EventObserver> list = mObservers.get(eventType);
            if (list == null) {
                list = new ArrayList<EventObserver>();
                mObservers.put(eventType, list);
            }
            if (!list.contains(o))
                list.add(o);
        }
    }

    @Override
    public void removeObserver(String eventType, EventObserver o) {
        synchronized (mObservers) {
            List<EventObserver> list = mObservers.get(eventType);
            if (list != null) {
                // Registration keeps one entry per observer, so a single remove is enough.
                list.remove(o);
                if (list.isEmpty())
                    mObservers.remove(eventType);
            }
        }
    }

    /**
     * Sends the event to a copy of the observers registered for its type at this moment.
     */
    @Override
    public void notifyObserver(NotifyInfo notifyInfo) {
        List<EventObserver> targets;
        synchronized (mObservers) {
            List<EventObserver> list = mObservers.get(notifyInfo.getEventType());
            if (list == null)
                return;
            // Iterating a copy lets observers register or remove during dispatch without a
            // ConcurrentModificationException, and without running them under the lock.
            targets = new ArrayList<EventObserver>(list);
        }
        for (EventObserver o : targets) {
            o.dispatchChange(notifyInfo);
        }
    }
}
