// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): the client's
// options. By default a friend request is accepted at once and a group invitation joins the group
// at once; the app turns both off, so they wait for the user's answer.
package com.hyphenate.chat;

public class EMOptions {

    boolean acceptInvitationAlways = true;
    boolean autoAcceptGroupInvitation = true;

    public void setAcceptInvitationAlways(boolean value) {
        acceptInvitationAlways = value;
    }

    public void setAutoAcceptGroupInvitation(boolean value) {
        autoAcceptGroupInvitation = value;
    }
}
