/*
 * The result of connecting to servers: success, or an error code with a message.
 */
package com.velrorex.oversea.sdk.callback;

public interface ConnectServersCallBack {
    void didSuccess();

    void didError(int code, String msg);
}
