/*
 * Delivers a JSONArray on success, or an error code with a message.
 */
package com.velrorex.oversea.sdk.callback;

import org.json.JSONArray;

public interface FetchNewServersCallBack {
    void didSuccess(JSONArray data);

    void didError(int code, String msg);
}
