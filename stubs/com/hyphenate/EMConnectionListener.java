// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): the listener of
// the connection. onConnected comes on the main thread after each login; onDisconnected comes on
// a client thread when the service ends the session (ChatService.disconnect).
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
