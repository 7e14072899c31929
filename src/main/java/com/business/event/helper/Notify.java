/*
 * A lazily created singleton that filters events by type and hands the accepted ones to the
 * EventSubject singleton.
 */
package com.business.event.helper;

import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.event.imple.EventSubject;

/**
 * 通知分发：把事件交给EventSubject，由它送到注册了该类型的界面。
 */
public class Notify {
    /**
     * volatile lets double-checked creation publish a fully built instance to other threads.
     */
    private static volatile Notify mNotify;

    private Notify() {
    }

    public static Notify getInstance() {
        if (mNotify == null) {
            synchronized (Notify.class) {
                if (mNotify == null)
                    mNotify = new Notify();
            }
        }
        return mNotify;
    }

    /**
     * Only the types EventType knows are sent on; callable from any thread.
     */
    public void NotifyActivity(NotifyInfo notifyInfo) {
        // An event whose type is not contained is dropped silently, with no error.
        if (EventType.getInstance().contains(notifyInfo.getEventType()))
            EventSubject.getInstance().notifyObserver(notifyInfo);
    }
}
