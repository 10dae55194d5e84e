/*
 * Read-only view of a stored login: four strings read with optString, so absent keys become ""
 * rather than null.
 */
package com.velrorex.oversea.sdk.module.login;

import org.json.JSONObject;

/**
 * 登录用户信息: the user object of a login reply's "data"
 * ({"account", "token", "type", "username"}), as kept by EMAUser.
 */
public class UserInfo {
    private final String account;
    private final String type;
    private final String accessToken;
    private final String userName;

    public UserInfo(JSONObject data) {
        this.account = data.optString("account");
        this.type = data.optString("type");
        // The JSON key token becomes accessToken, and postWithLogin treats an empty value as not
        // logged in.
        this.accessToken = data.optString("token");
        this.userName = data.optString("username");
    }

    public String getAccount() {
        return account;
    }

    /**
     * "5" is a guest account.
     */
    public String getType() {
        return type;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUserName() {
        return userName;
    }
}
