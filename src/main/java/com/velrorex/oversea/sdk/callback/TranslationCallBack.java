/*
 * Delivers a JSON result object on success, or an error code with its message.
 */
package com.velrorex.oversea.sdk.callback;

import org.json.JSONObject;

public interface TranslationCallBack {
    void didSuccess(JSONObject data);

    void didError(int code, String msg);
}
