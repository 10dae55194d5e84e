/*
 * Delivers a list of strings plus a message, or an error code with a message.
 */
package com.velrorex.oversea.sdk.callback;

import java.util.List;

public interface GoodsListCallBack {
    void didSuccess(List<String> goodsList, String msg);

    void didError(int code, String msg);
}
