// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): the listener of
// chat-room events. A room of this service holds only the users logged in, which on this device
// is one user, so no event of another member ever reaches it (see EMChatRoomManager); the methods
// are here because the app's listener overrides them.
package com.hyphenate;

import java.util.List;

public interface EMChatRoomChangeListener {

    void onRemovedFromChatRoom(String roomId, String roomName, String participant);

    void onMuteListRemoved(String chatRoomId, List<String> mutes);

    void onMuteListAdded(String chatRoomId, List<String> mutes, long expireTime);

    void onChatRoomDestroyed(String roomId, String roomName);

    void onMemberJoined(String roomId, String participant);

    void onMemberExited(String roomId, String roomName, String participant);

    void onAdminRemoved(String roomId, String name);

    void onAdminAdded(String roomId, String name);

    void onOwnerChanged(String chatRoomId, String newOwner, String oldOwner);

    void onAnnouncementChanged(String chatRoomId, String announcement);
}
