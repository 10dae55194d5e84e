/*
 * The result of an operation with no data: success, or a failure code with a message.
 */
package com.velrorex.oversea.sdk.callback;

public interface BaseCallBack {
    void didSuccess();

    void didFail(int code, String msg);
}
