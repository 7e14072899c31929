/*
 * Posts the new-message notification for incoming chat messages and removes it when the app's
 * event subject fires the cancel event. The constructor keeps the context and notification manager
 * and registers the cancel observer, so every new instance adds another observer. send() resolves
 * a display name, strips the text-message wrapper and posts under one fixed id. Because the id
 * never changes, each new message replaces the previous notification rather than adding another
 * one.
 */
package com.business.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.business.activity.ActMain;
import com.business.app.EsBusiness;
import com.business.event.EventType;
import com.business.event.NotifyInfo;
import com.business.event.imple.EventObserver;
import com.business.event.imple.EventSubject;

/**
 * 通知栏新消息提醒，点击打开主界面的聊天页；收到 esgame.cancle.notification 时取消通知
 */
public class SendNotificationUtil {

    /** 新消息通知的id */
    public static final int NOTIFICATION_ID = 1;

    private Context mContext;
    private NotificationManager manager;

    public SendNotificationUtil(Context context) {
        mContext = context;
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        EventSubject.getInstance().registerObserver(EventType.EVENT_CANCLE_NOTIFICATION, new EventObserver() {
            @Override
            public void onChange(NotifyInfo notifyInfo) {
                Bundle bundle = notifyInfo.getBundle();
                // Without a bundle, or without a notificationId entry in it, the default id is
                // cancelled, and that is the id send() always posts under.
                manager.cancel(bundle == null ? NOTIFICATION_ID : bundle.getInt("notificationId", NOTIFICATION_ID));
            }
        });
    }

    /**
     * 发送新消息通知
     *
     * @param from    发送者id
     * @param content 消息内容，文本消息为 txt:"..." 形式
     * @param type    1单聊
     */
    public void send(String from, String content, int type) {
        // Falls back to the raw sender id when no nickname has been cached for that sender.
        String name = EsBusiness.saveAllNickName.get(from);
        if (name == null) {
            name = from;
        }
        // Example: txt:"hello" becomes hello by dropping the five leading characters and the
        // closing quote. Contents of any other form are shown unchanged.
        if (content != null && content.startsWith("txt:\"") && content.endsWith("\"")) {
            content = content.substring(5, content.length() - 1);
        }

        Intent intent = new Intent(mContext, ActMain.class);
        // CLEAR_TOP with SINGLE_TOP reuses an existing main screen instead of stacking another
        // one. NEW_TASK is there because the intent is launched from the notification, outside any
        // activity.
        intent.putExtra(ActMain.ToTab.WILLTAB, ActMain.ToTab.rb_chat);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every send reuse one PendingIntent and
        // refresh its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(mContext)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setTicker(name + "：" + content)
                .setContentTitle(name)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }
}
