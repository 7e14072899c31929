/*
 * Base for screens that listen for named events. Each activity builds one observer, registers it
 * for every type the subclass lists, and removes it for the same types at destroy; every event it
 * receives is forwarded to the subclass's onChange.
 */
package com.business.activity;

import android.os.Bundle;

import com.business.event.NotifyInfo;
import com.business.event.imple.EventObserver;
import com.business.event.imple.EventSubject;

/**
 * 可接收事件通知的Activity基类：onCreate后为getObserverEventType()的每个类型注册观察者，onDestroy时注销。
 * onChange runs on the main thread.
 */
public abstract class BaseObserverActivity extends ActBase {

    private EventObserver mEventObserver;
    private String[] mEventTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEventObserver = new EventObserver() {
            @Override
            public void onChange(NotifyInfo notifyInfo) {
                BaseObserverActivity.this.onChange(notifyInfo);
            }
        };
        // Read once and kept, so onDestroy removes exactly the types that were registered, even if
        // getObserverEventType would now return something else.
        mEventTypes = getObserverEventType();
        if (mEventTypes != null) {
            for (String type : mEventTypes) {
                EventSubject.getInstance().registerObserver(type, mEventObserver);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (mEventTypes != null) {
            for (String type : mEventTypes) {
                // Removal uses the same observer instance that was registered for each type.
                EventSubject.getInstance().removeObserver(type, mEventObserver);
            }
        }
        super.onDestroy();
    }

    /**
     * 收到已注册类型的事件
     */
    protected abstract void onChange(NotifyInfo notifyInfo);

    /**
     * 要接收的事件类型，null或空数组表示不接收
     */
    protected abstract String[] getObserverEventType();
}
