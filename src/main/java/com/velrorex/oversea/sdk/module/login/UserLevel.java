/*
 * Fetches a role's VIP level with a login-signed post carrying server_id and role_id, run on a
 * ThreadUtil sub-thread.
 */
package com.velrorex.oversea.sdk.module.login;

import android.app.Activity;

import com.velrorex.oversea.sdk.base.CheckUrl;
import com.velrorex.oversea.sdk.base.ThreadUtil;
import com.velrorex.oversea.sdk.callback.VIPLevelCallBack;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * VIP等级
 */
public class UserLevel {
    private static UserLevel userLevel;

    private UserLevel() {
    }

    public static synchronized UserLevel getInstance() {
        if (userLevel == null) {
            userLevel = new UserLevel();
        }
        return userLevel;
    }

    /**
     * didSuccess gets the reply's vip_level; the callback runs on the request's background thread.
     */
    public void getVIPLevel(final Activity act, final String serverId, final String roleId, final VIPLevelCallBack callBack) {
        ThreadUtil.runInSubThread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<>();
                params.put("server_id", serverId);
                params.put("role_id", roleId);
                JSONObject result = EMAUser.getInstance().postWithLogin(act, CheckUrl.levelUrl(), params);
                // A missing code reads as 0; postWithLogin's 100002 and 100001 reach didFail with
                // its message.
                int code = result.optInt("code");
                JSONObject data = result.optJSONObject("data");
                if (code != 0) {
                    callBack.didFail(code, result.optString("msg"));
                } else {
                    // optString gives "" for a missing data object or vip_level, so didSuccess
                    // never receives a Java null.
                    callBack.didSuccess(data == null ? "" : data.optString("vip_level"));
                }
            }
        });
    }
}
