// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): groups in
// ChatService. The calls block; what they do to another user (an invitation, its answer, an
// application's answer, a removal, the group's end) reaches that user's EMGroupChangeListener.
package com.hyphenate.chat;

import com.hyphenate.EMGroupChangeListener;
import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

    public enum EMGroupStyle {
        /** Private; only the owner invites. */
        PrivateOnlyOwnerInvite,
        /** Private; members may invite too. */
        PrivateMemberCanInvite,
        /** Public; joining needs the owner's approval. */
        PublicJoinNeedApproval,
        /** Public; anybody may join. */
        PublicOpenJoin
    }

    /** The choices of createGroup. */
    public static class EMGroupOptions {
        public int maxUsers = 200;
        public EMGroupStyle style = EMGroupStyle.PrivateOnlyOwnerInvite;
    }

    private static final int INVITED = 0;
    private static final int INVITATION_ACCEPTED = 1;
    private static final int INVITATION_DECLINED = 2;
    private static final int ADDED = 3;
    private static final int REMOVED = 4;
    private static final int DESTROYED = 5;
    private static final int APPLICATION_ACCEPTED = 6;
    private static final int APPLICATION_DECLINED = 7;

    private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<EMGroupChangeListener>();

    /** A group event, for the listeners of whoever is logged in when it runs. */
    private static final class Event implements Runnable {
        private final int kind;
        private final String groupId;
        private final String a;
        private final String b;
        private final String c;

        Event(int kind, String groupId, String a, String b, String c) {
            this.kind = kind;
            this.groupId = groupId;
            this.a = a;
            this.b = b;
            this.c = c;
        }

        @Override
        public void run() {
            for (EMGroupChangeListener listener : EMClient.getInstance().groupManager().listeners) {
                switch (kind) {
                    case INVITED:
                        listener.onInvitationReceived(groupId, a, b, c);
                        break;
                    case INVITATION_ACCEPTED:
                        listener.onInvitationAccepted(groupId, a, b);
                        break;
                    case INVITATION_DECLINED:
                        listener.onInvitationDeclined(groupId, a, b);
                        break;
                    case ADDED:
                        listener.onAutoAcceptInvitationFromGroup(groupId, a, b);
                        break;
                    case REMOVED:
                        listener.onUserRemoved(groupId, a);
                        break;
                    case DESTROYED:
                        listener.onGroupDestroyed(groupId, a);
                        break;
                    case APPLICATION_ACCEPTED:
                        listener.onRequestToJoinAccepted(groupId, a, b);
                        break;
                    default:
                        listener.onRequestToJoinDeclined(groupId, a, b, c);
                        break;
                }
            }
        }
    }

    public void addGroupChangeListener(EMGroupChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * Creates a group owned by the logged-in user and invites allMembers with reason: each gets
     * onInvitationReceived and joins by accepting (or joins at once if the options auto-accept
     * invitations). Members may invite too with PrivateMemberCanInvite and PublicOpenJoin.
     */
    public EMGroup createGroup(String groupName, String desc, String[] allMembers, String reason, EMGroupOptions option)
            throws HyphenateException {
        synchronized (ChatService.LOCK) {
            String me = ChatService.me().name;
            for (String name : allMembers) {
                ChatService.account(name);
            }
            EMGroup group = new EMGroup(ChatService.newId(), groupName, desc, me, option.maxUsers,
                    option.style == EMGroupStyle.PrivateMemberCanInvite || option.style == EMGroupStyle.PublicOpenJoin);
            ChatService.groups.put(group.id, group);
            invite(group, me, allMembers, reason, ChatService.options.autoAcceptGroupInvitation);
            return group;
        }
    }

    /** The groups the logged-in user belongs to. */
    public List<EMGroup> getAllGroups() {
        synchronized (ChatService.LOCK) {
            List<EMGroup> list = new ArrayList<EMGroup>();
            for (EMGroup group : ChatService.groups.values()) {
                if (group.members.contains(ChatService.current)) {
                    list.add(group);
                }
            }
            return list;
        }
    }

    public List<EMGroup> getJoinedGroupsFromServer() throws HyphenateException {
        synchronized (ChatService.LOCK) {
            ChatService.me();
            return getAllGroups();
        }
    }

    /** The service keeps groups in memory: nothing to load. */
    public void loadAllGroups() {
    }

    /** A group the logged-in user belongs to, or null. */
    public EMGroup getGroup(String groupId) {
        synchronized (ChatService.LOCK) {
            EMGroup group = ChatService.groups.get(groupId);
            return group != null && group.members.contains(ChatService.current) ? group : null;
        }
    }

    /** Any group that exists; 600 for a group that is gone. */
    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            ChatService.me();
            return ChatService.group(groupId);
        }
    }

    /** The owner adds users at once; each gets onAutoAcceptInvitationFromGroup. */
    public void addUsersToGroup(String groupId, String[] newmembers) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            EMGroup group = ChatService.ownedGroup(groupId);
            invite(group, group.owner, newmembers, null, true);
        }
    }

    /** A member invites users, when the owner or the group's style allows it. */
    public void inviteUser(String groupId, String[] beInvitedUsernames, String reason) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            EMGroup group = ChatService.joinedGroup(groupId);
            String me = ChatService.current;
            if (!group.allowInvites && !group.owner.equals(me)) {
                throw new HyphenateException(ChatService.GROUP_PERMISSION_DENIED,
                        "Members may not invite to group " + groupId);
            }
            invite(group, me, beInvitedUsernames, reason, ChatService.options.autoAcceptGroupInvitation);
        }
    }

    /** Accepts a waiting invitation: the user joins and the inviter gets onInvitationAccepted. */
    public void acceptInvitation(String groupId, String inviter) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            EMGroup group = invitation(groupId);
            join(group, ChatService.current);
            ChatService.post(ChatService.account(inviter).name,
                    new Event(INVITATION_ACCEPTED, groupId, ChatService.current, null, null));
        }
    }

    public void declineInvitation(String groupId, String inviter, String reason) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            invitation(groupId);
            ChatService.post(ChatService.account(inviter).name,
                    new Event(INVITATION_DECLINED, groupId, ChatService.current, reason, null));
        }
    }

    /** The owner lets an applicant in; the applicant gets onRequestToJoinAccepted. */
    public void acceptApplication(String applicant, String groupId) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            EMGroup group = ChatService.ownedGroup(groupId);
            join(group, ChatService.account(applicant).name);
            ChatService.post(applicant, new Event(APPLICATION_ACCEPTED, groupId, group.name, group.owner, null));
        }
    }

    /** The owner turns an applicant down; the applicant gets onRequestToJoinDeclined. */
    public void declineApplication(String applicant, String groupId, String reason) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            EMGroup group = ChatService.ownedGroup(groupId);
            ChatService.post(ChatService.account(applicant).name,
                    new Event(APPLICATION_DECLINED, groupId, group.name, group.owner, reason));
        }
    }

    public void changeGroupName(String groupId, String changedGroupName) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            ChatService.ownedGroup(groupId).name = changedGroupName;
        }
    }

    /** The owner removes a member, who gets onUserRemoved. */
    public void removeUserFromGroup(String groupId, String username) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            EMGroup group = ChatService.ownedGroup(groupId);
            if (username.equals(group.owner) || !group.members.contains(username)) {
                throw new HyphenateException(ChatService.GROUP_NOT_JOINED,
                        username + " cannot be removed from group " + groupId);
            }
            remove(group, username);
        }
    }

    /** The owner puts a user on the group's blacklist, removing them if they are a member. */
    public void blockUser(String groupId, String username) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            EMGroup group = ChatService.ownedGroup(groupId);
            if (username.equals(group.owner)) {
                throw new HyphenateException(ChatService.GROUP_PERMISSION_DENIED, "The owner cannot be blocked");
            }
            if (group.members.contains(username)) {
                remove(group, username);
            }
            if (!group.blocked.contains(username)) {
                group.blocked.add(username);
            }
        }
    }

    public void unblockUser(String groupId, String username) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            ChatService.ownedGroup(groupId).blocked.remove(username);
        }
    }

    public List<String> getBlockedUsers(String groupId) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            return new ArrayList<String>(ChatService.ownedGroup(groupId).blocked);
        }
    }

    /** The logged-in member stops receiving the group's messages. */
    public void blockGroupMessage(String groupId) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            ChatService.joinedGroup(groupId).msgBlocked.add(ChatService.current);
        }
    }

    public void unblockGroupMessage(String groupId) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            ChatService.joinedGroup(groupId).msgBlocked.remove(ChatService.current);
        }
    }

    /** A member leaves; the owner cannot, and dismisses the group instead. */
    public void leaveGroup(String groupId) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            EMGroup group = ChatService.joinedGroup(groupId);
            if (group.owner.equals(ChatService.current)) {
                throw new HyphenateException(ChatService.GROUP_PERMISSION_DENIED,
                        "The owner cannot leave group " + groupId);
            }
            group.members.remove(ChatService.current);
            group.msgBlocked.remove(ChatService.current);
        }
    }

    /** The owner ends the group; the other members get onGroupDestroyed. */
    public void destroyGroup(String groupId) throws HyphenateException {
        synchronized (ChatService.LOCK) {
            EMGroup group = ChatService.ownedGroup(groupId);
            ChatService.groups.remove(groupId);
            for (String member : group.members) {
                if (!member.equals(group.owner)) {
                    ChatService.post(member, new Event(DESTROYED, groupId, group.name, null, null));
                }
            }
        }
    }

    /**
     * Invites users who exist and are not members yet: added at once (onAutoAcceptInvitationFromGroup),
     * or asked (onInvitationReceived).
     */
    private static void invite(EMGroup group, String inviter, String[] usernames, String reason, boolean addAtOnce)
            throws HyphenateException {
        for (String name : usernames) {
            ChatService.account(name);
        }
        for (String name : usernames) {
            if (group.members.contains(name)) {
                continue;
            }
            if (addAtOnce) {
                join(group, name);
                ChatService.post(name, new Event(ADDED, group.id, inviter, reason, null));
            } else {
                group.invited.add(name);
                ChatService.post(name, new Event(INVITED, group.id, group.name, inviter, reason));
            }
        }
    }

    /** The logged-in user's waiting invitation to a group, taken. */
    private static EMGroup invitation(String groupId) throws HyphenateException {
        ChatService.me();
        EMGroup group = ChatService.group(groupId);
        if (!group.invited.remove(ChatService.current)) {
            throw new HyphenateException(ChatService.USER_ILLEGAL_ARGUMENT, "No invitation to group " + groupId);
        }
        return group;
    }

    private static void join(EMGroup group, String username) throws HyphenateException {
        if (group.members.contains(username)) {
            return;
        }
        if (group.blocked.contains(username)) {
            throw new HyphenateException(ChatService.GROUP_PERMISSION_DENIED,
                    username + " is in the blacklist of group " + group.id);
        }
        if (group.members.size() >= group.maxUsers) {
            throw new HyphenateException(ChatService.GROUP_MEMBERS_FULL, "Group " + group.id + " is full");
        }
        group.members.add(username);
    }

    private static void remove(EMGroup group, String username) {
        group.members.remove(username);
        group.msgBlocked.remove(username);
        ChatService.post(username, new Event(REMOVED, group.id, group.name, null, null));
    }
}
