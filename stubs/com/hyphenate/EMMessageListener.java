// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): the listener of
// incoming messages, called on the main thread. This service sends only text messages and no read
// or delivery receipts, recalls or command messages, so only onMessageReceived is ever called; the
// others are here because the app's listeners override them.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {

    void onMessageReceived(List<EMMessage> messages);

    void onCmdMessageReceived(List<EMMessage> messages);

    void onMessageRead(List<EMMessage> messages);

    void onMessageDelivered(List<EMMessage> messages);

    void onMessageChanged(EMMessage message, Object change);

    void onMessageRecalled(List<EMMessage> messages);
}
