package com.business.event.imple;

import android.os.Handler;
import android.os.Looper;

import com.business.event.IEventObserver;
import com.business.event.NotifyInfo;

/**
 * Base for observers that may be notified from any thread. onChange always runs on the main
 * thread, because the handler is bound to the main looper.
 */
public abstract class EventObserver implements IEventObserver {
	    private Handler mHandler;
	    
	    public EventObserver() {
	        mHandler = new Handler(Looper.getMainLooper());
	    }
	    
	    @Override
	    public void dispatchChange(NotifyInfo notifyInfo) {
	        // Posts instead of calling directly, so notifications are queued in order and onChange
	        // never runs inside dispatchChange.
	        mHandler.post(new NotificationRunnable(notifyInfo));
	    }
        
	    /**
	     * This method is invoked when a change happens to a content observer.
	     * @param notifyInfo The change data to a observer
	     */
	    public abstract void onChange(NotifyInfo notifyInfo);
        
	    private final class NotificationRunnable implements Runnable {
	        private NotifyInfo mNotifyInfo;

	        public NotificationRunnable(NotifyInfo notifyInfo) {
	            mNotifyInfo = notifyInfo;
	        }
          
	        public void run() {
	            onChange(mNotifyInfo);
	        }
	    }
}
