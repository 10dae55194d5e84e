/*
 * Purchase outcome reported to the game: success, or a failure code with its message.
 */
package com.velrorex.oversea.sdk.callback;

public interface PayCallBack {
    void didSuccess();

    void didFail(int code, String msg);
}
