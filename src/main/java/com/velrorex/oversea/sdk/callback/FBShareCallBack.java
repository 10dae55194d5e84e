/*
 * Three outcomes, one per share; an error carries only a message.
 */
package com.velrorex.oversea.sdk.callback;

/**
 * Result of a Facebook link or photo share.
 */
public interface FBShareCallBack {
    void didSuccess();

    void didCancel();

    void didError(String msg);
}
