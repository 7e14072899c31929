/*
 * Turns chat, contact, group and connection events into NotifyInfo objects and passes them on.
 * Each public method pairs one fixed EventType constant with an optional Bundle, builds the
 * NotifyInfo and routes it through the private notifyObserver. That method forwards it to Notify's
 * singleton through NotifyActivity. The helper keeps no state apart from its own singleton
 * reference, so its methods can be called in any order, and each call forwards exactly one
 * NotifyInfo.
 */
package com.business.event.helper;

import android.os.Bundle;

import com.business.event.EventType;
import com.business.event.NotifyInfo;

/**
 * 一级界面广播辅助
 *
 */
public class KeepNotifyCenterHelper {
    /**
     * Lazily set by getInstance; volatile so a reference written by one thread is visible to other
     * threads.
     */
    private static volatile KeepNotifyCenterHelper mNotifyCenter;

    /**
     * Private, so instances come only from getInstance.
     */
    private KeepNotifyCenterHelper() {
    }

    /**
     * Creates the helper on the first call that finds the field null, and returns the stored
     * reference on every call after that.
     */
    public static KeepNotifyCenterHelper getInstance() {
        if (mNotifyCenter == null)
            mNotifyCenter = new KeepNotifyCenterHelper();
        return mNotifyCenter;
    }

    /**
     * Single exit point for every public method. A null argument is ignored, but each caller here
     * passes a newly constructed NotifyInfo, so on these paths the check never skips the forward.
     */
    private void notifyObserver(NotifyInfo notifyInfo) {
        if (notifyInfo != null)
            Notify.getInstance().NotifyActivity(notifyInfo);
    }
    //**************************聊天**********************************//

    /**
     * 广播通知更新单聊窗口messges
     *
     * @param bundle
     */
    public void notifyGetTxtMessageSingle(Bundle bundle) {
        // The bundle is passed along without being read or checked here, so any handling of a null
        // or empty bundle is left to NotifyInfo and the receivers.
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_GET_TXTMESSAGE_SINGLE, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 广播通知更新群窗口messges
     *
     * @param bundle
     */
    public void notifyGetTxtMessageGroup(Bundle bundle) {
        // Same shape as the single-chat method and differing only in the event type, so receivers
        // tell single-chat and group messages apart by the type string alone.
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_GET_TXTMESSAGE_GROUP, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 广播通知更新聊天室窗口messges
     *
     * @param bundle
     */
    public void notifyGetTxtMessageChatroom(Bundle bundle) {
        // Chatroom messages get their own type, kept separate from the single and group message
        // types.
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_GET_TXTMESSAGE_CHATROOM, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 广播通知开始拉取消息
     */
    public void notifyLoginSuccess() {
        // Built without a Bundle, so the NotifyInfo carries only the event type.
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_LOGIN);
        notifyObserver(notifyInfo);
    }

    /**
     * 广播通知更新好友页面列表
     */
    public void notifyDateLoadSuccess() {
        // Success and failure are posted as two separate types, not as one type with a flag in a
        // Bundle.
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_FRIENDDATE_LOAD_SUCCESS);
        notifyObserver(notifyInfo);
    }

    /**
     * 广播通知更新好友页面列表
     */
    public void notifyDateLoadFiled() {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_FRIENDDATE_LOAD_FILED);
        notifyObserver(notifyInfo);
    }


    /**
     * 被管理员或者群主移出群聊，或者群主解散群主
     */
    public void notifyUserRemove() {
        // Posts EVENT_USER_REMOVED, which is a different type from the EVENT_REMOVED_FROM_GROUP
        // posted by notifyRemovedFromGroup.
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_USER_REMOVED);
        notifyObserver(notifyInfo);
    }

    /**
     * 多人同一账号登录
     */
    public void notifyUserLoginAnotherDevice() {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_USER_LOGIN_ANOTHER_DEVICE);
        notifyObserver(notifyInfo);
    }

    /**
     * 广播通知更加赛程
     */
    public void notifyAddGameSuccess(Bundle bundle) {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_ADD_GAME_SUCCESS,bundle);
        notifyObserver(notifyInfo);
    }


    /**
     * 广播通知sdk退出登录消息
     */
    public void notifyLoginout() {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_LOGOUT);
        notifyObserver(notifyInfo);
    }

    /**
     * 广播通知链接成功
     */
    public void notifyConnectSuccess() {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_CONNECT_SUCCESS);
        notifyObserver(notifyInfo);
    }

    /**
     * 广播通知链接失败
     */
    public void notifyConnectFailed() {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_CONNECT_FAILED);
        notifyObserver(notifyInfo);
    }

    /**
     * 创建群聊成功
     */
    public void notifyCreateGroupSuccess() {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_CREAT_GROUP_SUCCESS);
        notifyObserver(notifyInfo);
    }


    /**
     * 发送单人文本消息
     *
     * @param bundle
     */
    public void notifySendSingleTxt(Bundle bundle) {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_SEND_TXTNESSAGE_SINGLE, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 直接返回聊天（群聊）
     */
    public void notifySendGroupTxt() {
        // Posts EVENT_BACK_FROM_GROUP with no bundle, the same as notifyMessageBackFromGroup, so a
        // receiver gets identical content from either call and no message text is carried.
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_BACK_FROM_GROUP);
        notifyObserver(notifyInfo);
    }

    /**
     * 广播发送消息成功后，通知更新该条消息状态
     *
     * @param bundle
     */
    public void notifyMessageReceipt(Bundle bundle) {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_GET_MESSAGE_RECEIPT, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 群主成员邀请你进群
     *
     * @param bundle
     */
    public void notifyMessageGroupInvited(Bundle bundle) {
        // This overload and the no-argument one below post the same type, so receivers of
        // EVENT_GET_GROUP_INVITED can get a NotifyInfo either with or without a bundle.
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_GET_GROUP_INVITED, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 群主成员邀请你进群(更新list)
     */
    public void notifyMessageGroupInvited() {
        // Same event type as the bundle overload above, sent without data.
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_GET_GROUP_INVITED);
        notifyObserver(notifyInfo);
    }

    /**
     * 群主成员拒绝邀请你进群
     *
     * @param bundle
     */
    public void notifyMessageInvitedRefused(Bundle bundle) {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_GET_GROUP_INVITED_REFUSED, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 群主成员接受邀请你进群
     *
     * @param bundle
     */
    public void notifyMessageInvitedAccepted(Bundle bundle) {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_GET_GROUP_INVITED_ACCEPT, bundle);
        notifyObserver(notifyInfo);
    }


    /**
     * 群主解散群组
     *
     * @param bundle
     */
    public void notifyMessageGroupDestory(Bundle bundle) {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_GET_GROUP_DESTORY, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 群主收到群邀请信息
     *
     * @param bundle
     */
    public void notifyMessageGroupApplication(Bundle bundle) {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_GET_GROUP_APPLICATION, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 控制群主拒绝同意申请
     *
     * @param bundle
     */
    public void notifyMessageApplicationRefused(Bundle bundle) {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_GET_GROUP_APPLICATION_REFUSED, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 控制群主同意申请
     *
     * @param bundle
     */
    public void notifyMessageApplicationAccepted(Bundle bundle) {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_GET_GROUP_APPLICATION_ACCEPT, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 广播退出群
     *
     * @param bundle
     */
    public void notifyMessageExitGroup(Bundle bundle) {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_EXIT_GROUP, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 广播返回（删除个人）
     *
     * @param bundle
     */
    public void notifyMessagePickConstactsDelete(Bundle bundle) {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_CONTACTS_PICK_DELETE, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 广播返回（拉黑）
     *
     * @param bundle
     */
    public void notifyMessagePickConstactsBlacklist(Bundle bundle) {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_CONTACTS_PICK_BLACKLIST, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 好友拉黑返回，更新黑名单列表
     *
     * @param bundle
     */
    public void notifyMessageRemoveFromFriendsBilckList(Bundle bundle) {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_REMOVE_FRIEND_BLICKLIST, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 直接返回聊天（群聊）
     */
    public void notifyMessageBackFromGroup() {
        // Identical in effect to notifySendGroupTxt.
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_BACK_FROM_GROUP);
        notifyObserver(notifyInfo);
    }

    /**
     * 直接返回聊天（单人）
     */
    public void notifyMessageBackFromSingle() {
        // Its type string equals EVENT_BACK_FROM_FRIENDMANAGER's, so notifyBackFromFriendManager
        // produces an identical NotifyInfo.
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_BACK_FROM_SINGLE);
        notifyObserver(notifyInfo);
    }

    /**
     * 广播通知好友管理成功
     */
    public void notifyFriendManagerSuccess() {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_FRIENDS_MANAGE_SUCCESS);
        notifyObserver(notifyInfo);
    }

    /**
     * 广播通知删除好友失败
     */
    public void notifyDeleteContactFailed() {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_DELETE_CONTACTS_FAILED);
        notifyObserver(notifyInfo);
    }

    /**
     * 被t除了群
     */
    public void notifyRemovedFromGroup() {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_REMOVED_FROM_GROUP);
        notifyObserver(notifyInfo);
    }

    /**
     * 返回聊天（好友管理）
     */
    public void notifyBackFromFriendManager() {
        // Has the same effect as notifyMessageBackFromSingle, because the two constants share one
        // string.
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_BACK_FROM_FRIENDMANAGER);
        notifyObserver(notifyInfo);
    }

    /**
     * Pairs the caller's bundle with EVENT_CANCLE_NOTIFICATION; as with the other methods, nothing
     * in the bundle is read here.
     */
    public void notifyCancleNotificatoion(Bundle bundle) {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_CANCLE_NOTIFICATION, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 接受好友请求
     */
    public void notifyFriendAccept() {
        // This overload and the bundle overload below share EVENT_FRIEND_ACCEPT, so receivers can
        // get it with or without data.
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_FRIEND_ACCEPT);
        notifyObserver(notifyInfo);
    }

    /**
     * 接受好友请求
     */
    public void notifyFriendAccept(Bundle bundle) {
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_FRIEND_ACCEPT, bundle);
        notifyObserver(notifyInfo);
    }

    /**
     * 好友请求已发送
     */
    public void notifyFriendNotice() {
        // EVENT_FRIEND_NOTICE is posted here only without a bundle, unlike the accept event, which
        // has both forms.
        NotifyInfo notifyInfo = new NotifyInfo(EventType.EVENT_FRIEND_NOTICE);
        notifyObserver(notifyInfo);
    }

}
