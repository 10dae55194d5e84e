/*
 * UserLevel passes it the vip_level string, which is empty when the reply lacks data.
 */
package com.velrorex.oversea.sdk.callback;

public interface VIPLevelCallBack {
    void didSuccess(String vipLevel);

    void didFail(int code, String msg);
}
