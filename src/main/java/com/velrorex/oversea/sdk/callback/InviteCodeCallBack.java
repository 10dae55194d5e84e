/*
 * InviteManager calls this on its request thread, and didFail receives the platform's non-zero
 * code or postWithLogin's own code.
 */
package com.velrorex.oversea.sdk.callback;

/**
 * Result of the invite code requests. didSuccess carries the invite code when one is fetched,
 * otherwise the server message.
 */
public interface InviteCodeCallBack {
    void didSuccess(String msg);

    void didFail(int code, String msg);
}
