// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): the disconnection
// codes the app tells apart in EMConnectionListener.onDisconnected.
package com.hyphenate;

public class EMError {

    /** The account was logged in on another device. */
    public static final int USER_LOGIN_ANOTHER_DEVICE = 206;

    /** The account was removed from the service. */
    public static final int USER_REMOVED = 207;
}
