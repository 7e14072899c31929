// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): a group as
// ChatService keeps it. The getters read its present state.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EMGroup {

    final String id;
    String name;
    final String description;
    final String owner;
    final int maxUsers;
    final boolean allowInvites;
    /** The owner first, then the others in the order they joined. */
    final List<String> members = new ArrayList<String>();
    /** The group's blacklist: removed, and kept from joining again. */
    final List<String> blocked = new ArrayList<String>();
    /** Users whose invitation waits for their answer. */
    final Set<String> invited = new HashSet<String>();
    /** Members who receive none of the group's messages. */
    final Set<String> msgBlocked = new HashSet<String>();

    EMGroup(String id, String name, String description, String owner, int maxUsers, boolean allowInvites) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.owner = owner;
        this.maxUsers = maxUsers;
        this.allowInvites = allowInvites;
        members.add(owner);
    }

    public String getGroupId() {
        return id;
    }

    public String getGroupName() {
        synchronized (ChatService.LOCK) {
            return name;
        }
    }

    public String getOwner() {
        return owner;
    }

    /** A new list of the members, the owner among them. */
    public List<String> getMembers() {
        synchronized (ChatService.LOCK) {
            return new ArrayList<String>(members);
        }
    }

    public int getAffiliationsCount() {
        synchronized (ChatService.LOCK) {
            return members.size();
        }
    }

    /** Whether members other than the owner may invite. */
    public boolean isAllowInvites() {
        return allowInvites;
    }

    /** Whether the logged-in user has blocked this group's messages. */
    public boolean isMsgBlocked() {
        synchronized (ChatService.LOCK) {
            return msgBlocked.contains(ChatService.current);
        }
    }
}
