/*
 * Ties a fragment's lifetime to the shared EventSubject singleton. onCreate builds one observer
 * and registers it under each type the subclass returns, and onDestroy removes that same observer
 * from those same types. The type array is read once and kept, so what getObserverEventType
 * returns later has no effect on removal.
 */
package com.business.fragments;

import android.os.Bundle;

import com.business.event.NotifyInfo;
import com.business.event.imple.EventObserver;
import com.business.event.imple.EventSubject;

/**
 * 可接收事件通知的Fragment基类：onCreate时为getObserverEventType()的每个类型注册观察者，onDestroy时注销。
 * onChange runs on the main thread.
 */
public abstract class BaseObserverFragment extends FgBase {

    private EventObserver mEventObserver;
    /**
     * Kept so that onDestroy removes exactly the types registered in onCreate.
     */
    private String[] mEventTypes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One instance serves every type, which lets removeObserver match it; it only forwards to
        // the subclass's onChange.
        mEventObserver = new EventObserver() {
            @Override
            public void onChange(NotifyInfo notifyInfo) {
                BaseObserverFragment.this.onChange(notifyInfo);
            }
        };
        mEventTypes = getObserverEventType();
        if (mEventTypes != null) {
            for (String type : mEventTypes) {
                EventSubject.getInstance().registerObserver(type, mEventObserver);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (mEventTypes != null) {
            for (String type : mEventTypes) {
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
