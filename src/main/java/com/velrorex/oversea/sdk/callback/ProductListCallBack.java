/*
 * Delivers a list of SKU strings, or an error code with its message.
 */
package com.velrorex.oversea.sdk.callback;

import java.util.List;

public interface ProductListCallBack {
    void didSuccess(List<String> skuList);

    void didError(int code, String msg);
}
