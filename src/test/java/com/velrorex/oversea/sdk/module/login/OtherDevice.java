/*
 * Acts as a second client of the platform. login posts a guest login and returns the reply's data
 * object. The public post adds that user's account and token before sending. Every request passes
 * through the private post, which adds the app's client, op and game ids and a timestamp, then
 * signs the whole map with EMAUtil.getSign and posts it as JSON.
 */
package com.velrorex.oversea.sdk.module.login;

import android.app.Application;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.EMAUtil;
import com.velrorex.oversea.sdk.base.ResourceUtil;
import com.velrorex.oversea.sdk.base.http.HttpRequestor;
import com.velrorex.oversea.sdk.config.SdkConfig;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * Another phone talking to the platform: logs in an account (replacing its token) and sends signed requests
 * as that account.
 */
public final class OtherDevice {
    private OtherDevice() {
    }

    /** Logs in the guest account of this username from another device; returns the login reply's user object. */
    public static JSONObject login(String username) throws Exception {
        Map<String, String> params = new HashMap<>();
        // The username goes Base64-encoded and trimmed of surrounding whitespace; the password and
        // code are sent empty.
        params.put("username", EMAUtil.getBase64(username).trim());
        params.put("password", "");
        params.put("device_id", "other-device");
        params.put("user_type", "2115");
        params.put("base64_flag", "2");
        params.put("code", "");
        params.put("firebase_instance_id", "");
        return post(CheckUrl.checkLogin(), params).getJSONObject("data");
    }

    /** A signed request as the logged-in user. */
    public static JSONObject post(String url, JSONObject user, Map<String, String> params) throws Exception {
        // Adds to the caller's map, so a map passed in comes back holding account, token and the
        // fields added below.
        params.put("account", user.getString("account"));
        params.put("token", user.getString("token"));
        return post(url, params);
    }

    private static JSONObject post(String url, Map<String, String> params) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        params.put("client_id", SdkConfig.getInstance().getClient_id());
        params.put("op_id", "" + ResourceUtil.getOpId(app));
        params.put("game_id", "" + ResourceUtil.getGameId(app));
        params.put("timestamp", EMAUtil.getTimestamp());
        // The sign has to be put last: it is computed over every value already in the map, so
        // anything added after it would not be covered.
        params.put("sign", EMAUtil.getSign(params));
        return new JSONObject(new HttpRequestor().doPost(url, params));
    }
}
