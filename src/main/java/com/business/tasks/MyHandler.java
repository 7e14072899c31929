/*
 * Handler base that holds its target only weakly, so queued messages don't keep the target
 * reachable; messages reach myHandlerMessage only while the target is alive.
 */
package com.business.tasks;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class MyHandler<T> extends Handler {

    // 用来接收外界的obj类对象
    private WeakReference<T> weakReference;

    public MyHandler(T t) {
        weakReference = new WeakReference<T>(t);
    }
    /**
     * Returns null once the target has been collected, so subclasses must check the result.
     */
    public T getT(){
        return weakReference.get();
    }
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        T t = weakReference.get();
        if (t != null) {
            myHandlerMessage(msg);
        }
    }
    public abstract void myHandlerMessage(Message msg);
}
