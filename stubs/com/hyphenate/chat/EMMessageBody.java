// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): the text of a
// message. toString gives txt:"<text>", the form the app strips.
package com.hyphenate.chat;

/**
 * Concrete here, while the SDK's class is abstract and text goes in EMTextMessageBody.
 */
public class EMMessageBody {

    private final String text;

    EMMessageBody(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "txt:\"" + text + "\"";
    }
}
