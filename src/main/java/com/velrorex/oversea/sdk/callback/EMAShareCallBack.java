/*
 * The outcome of a share: success, cancellation, or an error with only a message.
 */
package com.velrorex.oversea.sdk.callback;

public interface EMAShareCallBack {
    void didSuccess();

    void didCanel();

    void didError(String msg);
}
