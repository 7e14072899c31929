// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): a chat room as
// ChatService keeps it. A room exists once somebody joins it and holds its members only while
// they are logged in; its history is what a joining member receives.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EMChatRoom {

    final Set<String> members = new HashSet<String>();
    final List<EMMessage> history = new ArrayList<EMMessage>();
}
