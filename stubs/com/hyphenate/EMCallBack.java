// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): the callback of
// login and of a message's sending. It is called on a background thread.
package com.hyphenate;

public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
