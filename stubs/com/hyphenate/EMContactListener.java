// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): the listener of
// what other users do to the logged-in user's contacts, called on the main thread.
package com.hyphenate;

public interface EMContactListener {

    void onContactAdded(String username);

    void onContactDeleted(String username);

    void onContactInvited(String username, String reason);

    void onFriendRequestDeclined(String username);

    void onFriendRequestAccepted(String username);
}
