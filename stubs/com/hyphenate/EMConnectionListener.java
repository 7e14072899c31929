// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): the listener of
// the connection. onConnected comes on the main thread after each login; this in-process service
// never loses the connection, so onDisconnected is never called.
package com.hyphenate;

public interface EMConnectionListener {

    void onConnected();

    void onDisconnected(int error);
}
