// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): a file shared in
// a group. The app's group listener names it; this service keeps no shared files.
package com.hyphenate.chat;

/**
 * Empty here; the SDK's class carries the file's id, name, owner and size.
 */
public class EMMucSharedFile {
}
