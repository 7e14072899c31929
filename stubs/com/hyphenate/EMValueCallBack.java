// Stands in for the Hyphenate chat SDK (an in-process replacement, no network): the callback of an
// asynchronous call that hands back a value (joining a chat room). It is called on a background
// thread.
package com.hyphenate;

public interface EMValueCallBack<T> {

    void onSuccess(T value);

    void onError(int error, String errorMsg);
}
