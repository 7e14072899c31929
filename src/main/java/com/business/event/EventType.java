/*
 * Keeps a fixed registry of event-type strings and answers whether a given string is one of them.
 * The strings are public constants that senders such as KeepNotifyCenterHelper put into NotifyInfo
 * objects. The first call to getInstance builds the only instance, and its constructor fills the
 * shared static set. contains then tests membership against that set. Because contains is an
 * instance method and the constructor is private, the set is always filled before any lookup can
 * run.
 */
package com.business.event;

import java.util.HashSet;
import java.util.Set;

public class EventType {
    /**
     * Lazily created single instance. It is volatile so a reference published by one thread is
     * seen by others, while getInstance's lock makes creation happen once.
     */
    private static volatile EventType mEventType;

    /**
     * Values are compared by exact string equality in contains, so two constants holding the same
     * text count as one event type, and changing a value's text changes which strings are
     * accepted.
     */
    public static final String EVENT_LOGIN = "esgame.chat.login";
    public static final String EVENT_LOGOUT = "esgame.chat.loginout";
    public static final String EVENT_GET_TXTMESSAGE_SINGLE = "esgame.chat.singletxtmessage";
    public static final String EVENT_GET_TXTMESSAGE_GROUP = "esgame.chat.grouptxtmessage";
    public static final String EVENT_GET_IMGMESSAGE_SINGLE = "esgame.chat.singleimgmessage";
    public static final String EVENT_GET_IMGMESSAGE_GROUP = "esgame.chat.groupimgmessage";
    public static final String EVENT_GET_FILEMESSAGE_SINGLE = "esgame.chat.singlefilemessage";
    public static final String EVENT_GET_FILEMESSAGE_GROUP = "esgame.chat.groupfilemessage";

    //----------链接成功/失败
    public static final String EVENT_CONNECT_FAILED = "esgame.gamelist.connectFailed";
    /**
     * The connection pair uses the gamelist prefix rather than the chat prefix, but is registered
     * in the same set as every chat event.
     */
    public static final String EVENT_CONNECT_SUCCESS = "esgame.gamelist.connectSuccess";

    //----------聊天房间消息
    public static final String EVENT_GET_TXTMESSAGE_CHATROOM = "esgame.chat.chatroomtxtmessage";

    //----------直接返回聊天（完成添加好友后，直接返回聊天列表/聊天界面）
    public static final String EVENT_BACK_FROM_SINGLE = "esgame.chat.backfromsingle";
    public static final String EVENT_BACK_FROM_GROUP = "esgame.chat.backfromgroup";

    public static final String EVENT_GET_FRIEND_REQUESTS = "esgame.chat.friendrequests";
    public static final String EVENT_SEND_TXTNESSAGE_SINGLE = "esgame.chat.sendsingletxt";
    public static final String EVENT_GET_MESSAGE_RECEIPT = "esgame.chat.messagereceipt";
    public static final String EVENT_CREAT_GROUP_SUCCESS = "esgame.chat.creategroupsuccess";

    //----------访问好友列表成功/失败
    public static final String EVENT_FRIENDDATE_LOAD_SUCCESS = "esgame.chat.datalodesuccess";
    public static final String EVENT_FRIENDDATE_LOAD_FILED = "esgame.chat.datalodefiled";

    //------------邀请好友
    public static final String EVENT_GET_GROUP_INVITED = "esgame.chat.getgroupinvited";                                         //群成员邀请信息
    public static final String EVENT_GET_GROUP_INVITED_REFUSED = "esgame.chat.getgroupinvited.refused";                  //群成员拒绝加入邀请
    public static final String EVENT_GET_GROUP_INVITED_ACCEPT = "esgame.chat.getgroupinvited.accept";                    //群成员接受邀请
    //-------------群成员解散
    public static final String EVENT_GET_GROUP_DESTORY = "esgame.chat.getgroupdestory";                                     //群主解散群组
    //-------------接受--请求信息
    public static final String EVENT_GET_GROUP_APPLICATION = "esgame.chat.getgroupapplication";                         //群主接受申请信息
    public static final String EVENT_GET_GROUP_APPLICATION_REFUSED = "esgame.chat.getgroupapplication.refused";  //群主拒绝申请
    public static final String EVENT_GET_GROUP_APPLICATION_ACCEPT = "esgame.chat.getgroupapplication.accept";            //群主同意申请
    public static final String EVENT_EXIT_GROUP = "esgame.chat.exitgroup";
    //-------------直接返回通讯录（群列表）
    public static final String EVENT_CONTACTS_PICK_DELETE = "esgame.chat.contactspick_delete";
    //-------------直接返回通讯录（群列表）
    public static final String EVENT_CONTACTS_PICK_BLACKLIST = "esgame.chat.contactspick_blcaklist";
    //-------------好友管理返回成功
    public static final String EVENT_FRIENDS_MANAGE_SUCCESS = "esgame.chat.friends_manage_success";
    //-------------好友删除失败
    public static final String EVENT_DELETE_CONTACTS_FAILED = "esgame.chat.delete_contacts_failed";
    //-------------好友拉黑返回列表
    public static final String EVENT_REMOVE_FRIEND_BLICKLIST = "esgame.chat.remove_friend_blicklist";
    //-------------我被t除了群聊
    public static final String EVENT_REMOVED_FROM_GROUP = "esgame.chat.removed_from_group";
    //-------------我被t除了聊天室/账号被使用
    public static final String EVENT_USER_REMOVED = "esgame.user.emc.removed";
    public static final String EVENT_USER_LOGIN_ANOTHER_DEVICE = "esgame.user.login.another.device";
    //-------------接受好友通知/好友请求发送成功
    public static final String EVENT_FRIEND_NOTICE = "esgame.friend.notice";
    public static final String EVENT_FRIEND_ACCEPT = "esgame.friend.accept";

    //-------------从好友管理器返回聊天
    public static final String EVENT_BACK_FROM_FRIENDMANAGER = "esgame.chat.backfromsingle";

    //-------------通知栏点击查看后，取消通知
    public static final String EVENT_CANCLE_NOTIFICATION = "esgame.cancle.notification";
    //-------------添加赛程
    public static final String EVENT_ADD_GAME_SUCCESS = "esgame.gamelist.addGameSuccess";

    /**
     * Static and shared, but filled only by the private constructor. As a HashSet, adding a string
     * it already holds changes nothing, and lookup by equal text takes constant time on average.
     */
    private static final Set<String> eventsTypes = new HashSet<String>();

    /**
     * Runs once, from getInstance, and adds every event constant declared above. A new event type
     * must also be added here, or contains will report false for it.
     */
    private EventType() {

        eventsTypes.add(EVENT_LOGIN);
        eventsTypes.add(EVENT_LOGOUT);
        eventsTypes.add(EVENT_GET_TXTMESSAGE_SINGLE);
        eventsTypes.add(EVENT_GET_TXTMESSAGE_GROUP);
        eventsTypes.add(EVENT_GET_IMGMESSAGE_SINGLE);
        eventsTypes.add(EVENT_GET_IMGMESSAGE_GROUP);
        eventsTypes.add(EVENT_GET_FILEMESSAGE_SINGLE);
        eventsTypes.add(EVENT_GET_FILEMESSAGE_GROUP);
        eventsTypes.add(EVENT_GET_FRIEND_REQUESTS);
        eventsTypes.add(EVENT_SEND_TXTNESSAGE_SINGLE);
        eventsTypes.add(EVENT_GET_MESSAGE_RECEIPT);
        eventsTypes.add(EVENT_CREAT_GROUP_SUCCESS);
        eventsTypes.add(EVENT_BACK_FROM_GROUP);
        // EVENT_BACK_FROM_FRIENDMANAGER holds the same string as EVENT_BACK_FROM_SINGLE, so the
        // next add leaves the set unchanged and the set ends with one entry fewer than there are
        // add calls.
        eventsTypes.add(EVENT_BACK_FROM_FRIENDMANAGER);
        eventsTypes.add(EVENT_BACK_FROM_SINGLE);
        eventsTypes.add(EVENT_GET_GROUP_INVITED);
        eventsTypes.add(EVENT_GET_GROUP_INVITED_REFUSED);
        eventsTypes.add(EVENT_GET_GROUP_INVITED_ACCEPT);
        eventsTypes.add(EVENT_GET_GROUP_DESTORY);
        eventsTypes.add(EVENT_GET_GROUP_APPLICATION);
        eventsTypes.add(EVENT_GET_GROUP_APPLICATION_REFUSED);
        eventsTypes.add(EVENT_GET_GROUP_APPLICATION_ACCEPT);
        eventsTypes.add(EVENT_EXIT_GROUP);
        eventsTypes.add(EVENT_CONTACTS_PICK_DELETE);
        eventsTypes.add(EVENT_CONTACTS_PICK_BLACKLIST);
        eventsTypes.add(EVENT_FRIENDS_MANAGE_SUCCESS);
        eventsTypes.add(EVENT_DELETE_CONTACTS_FAILED);
        eventsTypes.add(EVENT_REMOVE_FRIEND_BLICKLIST);
        eventsTypes.add(EVENT_REMOVED_FROM_GROUP);
        eventsTypes.add(EVENT_USER_REMOVED);
        eventsTypes.add(EVENT_USER_LOGIN_ANOTHER_DEVICE);
        eventsTypes.add(EVENT_CANCLE_NOTIFICATION);
        eventsTypes.add(EVENT_FRIEND_ACCEPT);
        eventsTypes.add(EVENT_FRIEND_NOTICE);
        eventsTypes.add(EVENT_ADD_GAME_SUCCESS);
        eventsTypes.add(EVENT_FRIENDDATE_LOAD_SUCCESS);
        eventsTypes.add(EVENT_FRIENDDATE_LOAD_FILED);
        eventsTypes.add(EVENT_GET_TXTMESSAGE_CHATROOM);
        eventsTypes.add(EVENT_CONNECT_SUCCESS);
        eventsTypes.add(EVENT_CONNECT_FAILED);
    }

    /**
     * Synchronized on the class, so concurrent first calls still build exactly one instance; every
     * later call returns that same object.
     */
    public static synchronized EventType getInstance() {
        if (mEventType == null)
            mEventType = new EventType();
        return mEventType;
    }

    /**
     * Returns true only for a string equal to a registered constant. For example,
     * "esgame.chat.login" gives true, while "esgame.chat.Login", an empty string or null give
     * false, since none of those is in the set.
     */
    public boolean contains(String eventType) {
        if (eventsTypes.contains(eventType))
            return true;
        return false;
    }

}
